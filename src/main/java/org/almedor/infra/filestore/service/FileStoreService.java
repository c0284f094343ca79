/*
 * Saves content as files in one configured directory and returns a FileStoreMapper for each. The
 * stream store gives each file a random UUID key and writes it to directory/key, and fetch
 * rebuilds that path from the key, so both must share one naming rule. The array store passes each
 * non-empty upload to the stream store.
 */
package org.almedor.infra.filestore.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.almedor.infra.filestore.entity.FileStoreMapper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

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
            // Files.copy leaves the stream open for the caller to close and fails rather than
            // overwrite an existing target.
            Files.copy(content, fetch(mapper));
        } catch (final IOException e) {
            throw new UncheckedIOException("Could not store " + fileName, e);
        }
        return mapper;
    }

    /**
     * Builds the path only; the file may not exist.
     */
    public Path fetch(final FileStoreMapper mapper) {
        return Paths.get(directory, mapper.getFileStoreId());
    }

    /** Stores each uploaded file that is not empty; none where there are none. */
    public List<FileStoreMapper> store(final MultipartFile[] files) {
        final List<FileStoreMapper> stored = new ArrayList<>();
        // A null array gives an empty list; three uploads with one empty give two mappers.
        if (files != null)
            for (final MultipartFile file : files)
                if (!file.isEmpty())
                    try {
                        stored.add(store(file.getInputStream(), file.getOriginalFilename(), file.getContentType()));
                    } catch (final IOException e) {
                        throw new UncheckedIOException(e);
                    }
        return stored;
    }
}
