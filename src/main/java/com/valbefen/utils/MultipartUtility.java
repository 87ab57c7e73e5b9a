package com.valbefen.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a multipart/form-data POST request. Create it with the URL, add the form fields and file
 * parts in order, then call finish() to send the request and read the response lines.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 120000;

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    /**
     * Opens the connection and starts the request body.
     *
     * @param requestURL the URL to post to.
     * @param charset    the charset of the text parts, e.g. "UTF-8".
     */
    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // A boundary that does not occur in the form values or the files.
        boundary = "----ValbefenBoundary" + System.currentTimeMillis() + Long.toHexString(Double.doubleToLongBits(Math.random()));

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setConnectTimeout(CONNECT_TIMEOUT);
        httpConn.setReadTimeout(READ_TIMEOUT);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * Adds a text field.
     */
    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(escape(name)).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Adds a file part; its content type is guessed from the file name.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null || contentType.length() == 0) {
            contentType = "application/octet-stream";
        }
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(escape(fieldName))
                .append("\"; filename=\"").append(escape(fileName)).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body, sends the request and returns the response body line by line. The body is
     * read for error statuses too.
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();

        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.flush();
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            InputStream inputStream;
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = httpConn.getErrorStream();
            } else {
                inputStream = httpConn.getInputStream();
            }
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.add(line);
                    }
                } finally {
                    reader.close();
                }
            }
        } finally {
            httpConn.disconnect();
        }
        return response;
    }

    /**
     * Keeps a quote or a line break in a name from ending the header value.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }
}
