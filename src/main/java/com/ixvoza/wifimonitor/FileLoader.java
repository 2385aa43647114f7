/*
 * Reads and writes one whole text file in the app's private storage, named at construction. load
 * returns the full contents, or an empty string when the file cannot be opened; save replaces the
 * file with the given text. Both swallow every I/O error, so callers never see an exception and
 * cannot tell a missing file from an empty one.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileLoader {

    String filename;
    Context context;

    public FileLoader(Context context, String filename) {
        this.filename = filename;
        this.context = context;
    }

    /**
     * If a read fails partway, the bytes gathered before the failure are still returned.
     */
    public String load() {
        String contents = "";
        try {
            FileInputStream fis = context.openFileInput(filename);
            byte[] buffer = new byte[1024];
            // Bytes are decoded once at the end, so a character split across two reads stays whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // read returns -1 at end of file, which ends the loop below; a count of zero
                // writes nothing.
                int nCount = fis.read(buffer, 0, buffer.length);
                if (nCount > 0) {
                    bytes.write(buffer, 0, nCount);
                }

                // Collect bytes into buffer until EOF
                while (nCount >= 0) {
                    nCount = fis.read(buffer, 0, buffer.length);
                    if (nCount > 0) {
                        bytes.write(buffer, 0, nCount);
                    }
                }
            } catch (IOException e) {
                // reading failed
            }
            // Decoded with the platform default charset, which matches the getBytes call in save.
            contents = bytes.toString();
            try {
                fis.close();
            } catch (IOException e) {
                // close failed
            }
        }
        catch (FileNotFoundException e) {
            // file could not be opened
        }
        return contents;
    }
    public void save(String contents) {
        FileOutputStream fos;
        try {
            // MODE_PRIVATE truncates any earlier contents, so each save replaces the whole file.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                fos.write(contents.getBytes());
                fos.flush();
            }
            catch (IOException e) {
                // writing failed
            }

            try {
                fos.close();
            }
            catch (IOException e) {
                // close failed
            }
        }
        catch (FileNotFoundException e) {
            // file could not be opened
        }
    }

}
