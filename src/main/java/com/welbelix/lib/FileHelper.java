/*
 * Static helpers for file and stream I/O: reading a stream, file or asset whole as bytes or UTF-8
 * text, writing text, checking a path, and saving an HTTP download to a file.
 */
package com.welbelix.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileHelper
{
    public static byte[] readBytes(InputStream is) throws IOException
    {
        // Reads 4096-byte chunks until end of stream, leaving the stream open for its caller to
        // close.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String readFileAsString(String path) throws IOException
    {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    public static void writeFileAsString(String path, String text) throws IOException
    {
        // Creates the file or overwrites its whole content.
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean fileExistAt(String path)
    {
        return new File(path).exists();
    }

    public static String getFromAssets(String name, Context context) throws IOException
    {
        try (InputStream is = context.getAssets().open(name)) {
            return new String(readBytes(is), StandardCharsets.UTF_8);
        }
    }

    /** HTTP GET of url into path; throws on failure, as on an error answer such as 404. */
    public static void download(String url, String path) throws IOException
    {
        try (InputStream is = new URL(url).openStream()) {
            // An existing file at path is replaced.
            Files.copy(is, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
