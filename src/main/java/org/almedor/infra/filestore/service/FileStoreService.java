package org.almedor.infra.filestore.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.almedor.infra.filestore.entity.FileStoreMapper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Keeps files under the directory of the filestore.directory setting, each under a new key.
 */
@Service("fileStoreService")
public class FileStoreService {

    @Value("${filestore.directory}")
    private String directory;

    public FileStoreMapper store(final InputStream content, final String fileName, final String contentType) {
        final FileStoreMapper mapper = new FileStoreMapper();
        mapper.setFileStoreId(UUID.randomUUID().toString());
        mapper.setFileName(fileName);
        mapper.setContentType(contentType);
        try {
            Files.createDirectories(Paths.get(directory));
            Files.copy(content, fetch(mapper));
        } catch (final IOException e) {
            throw new UncheckedIOException("Could not store " + fileName, e);
        }
        return mapper;
    }

    public Path fetch(final FileStoreMapper mapper) {
        return Paths.get(directory, mapper.getFileStoreId());
    }
}
