/*
 * Copies the body of an HTTP GET into a local file through HttpURLConnection and reports success
 * as a boolean, so callers do not have to handle exceptions.
 */
package com.soldanor.hogwarts.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
    /**
     * Size of the copy buffer: 1024 * 1024 = 1,048,576 bytes.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /** Returns whether the file was saved: false on a non-200 reply or an error. */
    public static boolean downloadFile(String fileUrl, File file) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Any code other than 200, e.g. a redirect or a 404, falls through to false without
            // touching the file.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                int bytesRead = -1;
                byte[] buffer = new byte[MEGABYTE];
                // read returns -1 at the end of the stream, and the loop stops on any value that
                // is not above zero.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
                // If an exception is thrown while copying, this close is skipped and the method
                // returns false, leaving whatever bytes were already written.
                fileOutputStream.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
