/*
 * Boots one Spring configuration in two ways. main runs it as a standalone process, and configure
 * serves a servlet container that deploys it as a web archive. @EnableScheduling lets scheduled
 * methods in scanned beans run.
 */
package org.almedor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the water-charges application; scanning from this package covers every org.almedor part.
 */
@SpringBootApplication
@EnableScheduling
public class WtmsApplication extends SpringBootServletInitializer {

    /**
     * Only the servlet container calls this; main takes the other path.
     */
    @Override
    protected SpringApplicationBuilder configure(final SpringApplicationBuilder builder) {
        return builder.sources(WtmsApplication.class);
    }

    public static void main(final String[] args) {
        SpringApplication.run(WtmsApplication.class, args);
    }
}
