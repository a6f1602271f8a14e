/*
 * Uploads and downloads attachment files over HTTP for two kinds of UI item, list items and
 * icon-view items, each served by a parallel set of methods with the same flow. Each public upload
 * or download runs its private worker in a JavaFX Task on a new thread and maps the outcome to the
 * item: acknowledge or DONE on success, ERROR on failure. Uploads PUT the whole file as an octet
 * stream through one shared OkHttpClient with 30-second timeouts and a fixed TLS 1.2 cipher list.
 * Downloads consume an already received response body, resuming at an offset for 206 responses,
 * and write through a FileDownloadListener while progress reaches the item as a fraction.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.api.attachments.FileDownloadListener;
import com.selnenia.goodmanagement.api.attachments.IProgressListener;
import com.selnenia.goodmanagement.api.helpers.RequestBodyProgress;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.controls.AttachmentIconListViewItem;
import com.selnenia.goodmanagement.controls.AttachmentListItem;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.concurrent.Task;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

public class AttachmentManager {

	/**
	 * makeClient reads the timeout constants declared below; as compile-time constants they are
	 * inlined, so their values are in place even though this field is initialized first.
	 */
	private final static OkHttpClient client = makeClient();

	private static final int CONNECT_TIMEOUT_MILLIS = 30000;
	private static final int READ_TIMEOUT_MILLIS = 30000;
	private static final int WRITE_TIMEOUT_MILLIS = 30000;

	/**
	 * Must match the whole header; for example "bytes 500-999/2000" gives group 1 = 500 (start)
	 * and group 2 = 2000 (total size), and \D+ accepts any non-digit separator after "bytes".
	 */
	private static final Pattern CONTENT_RANGE_HEADER_PATTERN = Pattern.compile("bytes\\D+(\\d+)-\\d+/(\\d+)");

	/**
	 * Holds the resume offset and the total file size taken from a Content-Range header.
	 */
	private record ContentRangeResponse(long start, long size) {

		long getStart() {
			return start;
		}

		long getSize() {
			return size;
		}
	}

	private static OkHttpClient makeClient() {

		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

		// Connection timeout
		builder.connectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		// Response reading timeout
		builder.readTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		// Request writing timeout
		builder.writeTimeout(WRITE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
		// Follow redirects
		builder.followRedirects(true);
		// Also follows redirects that switch between http and https.
		builder.followSslRedirects(true);
		// TLS configuration
		builder.connectionSpecs(createConnectionSpecs());

		return builder.build();
	}

	private static List<ConnectionSpec> createConnectionSpecs() {

		// Starts from OkHttp's MODERN_TLS spec and narrows it to TLS 1.2 and the cipher suites
		// listed.
		ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
				.tlsVersions(TlsVersion.TLS_1_2)
				.cipherSuites(
						CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
						CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
						CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
						CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
						CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
						CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
						CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
						CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
						CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
						CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
						CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA)
				.build();

		// Cleartext as in the api clients, for an upload link on a plain-http server (the local stand-in).
		return List.of(ConnectionSpec.CLEARTEXT, spec);
	}

	public static void upload(String link, AttachmentListFileAddedEvent event) {

		Task<Void> upload = new Task<>() {
			@Override
			protected Void call() throws Exception {
				return uploadFile(link, event);
			}
		};

		// Task handlers run on the JavaFX application thread; any exception thrown by uploadFile,
		// including the status-code exception, ends in ERROR.
		upload.setOnSucceeded(e -> event.getSender().acknowledge());
		upload.setOnFailed(e -> event.getSender().setStatus(AttachmentItemStatus.ERROR));

		// Every call starts its own thread; there is no pool or limit on concurrent uploads.
		Thread uploadThread = new Thread(upload);
		uploadThread.start();
	}

	// This method sends a file by URI.
	private static Void uploadFile(String url, AttachmentListFileAddedEvent event) throws Exception {

		AttachmentListItem item = event.getSender();
		File file = event.getFile();

		item.setStatus(AttachmentItemStatus.IN_PROGRESS);

		MediaType mediaType = MediaType.parse("application/octet-stream");
		RequestBody requestBody = RequestBodyProgress.create(mediaType, file, 0, createProgressListener(item));

		Request.Builder requestBuilder = new Request.Builder()
													.url(url)
													.put(requestBody);

		Request request = requestBuilder.build();

		// Blocking call, made on the worker thread started by upload.
		Response response = client.newCall(request).execute();

		int code = response.code();

		ResponseBody responseBody = response.body();
		// Only the status code is used, so the body is closed at once to release the connection.
		responseBody.close();

		// Only 201 and 202 count as success; for example a 200 reply throws Exception("200"),
		// which fails the Task and marks the item ERROR.
		switch (code) {
			case HttpURLConnection.HTTP_CREATED:
			case HttpURLConnection.HTTP_ACCEPTED:
				return null;
		}
		throw new Exception(String.valueOf(code));
	}

	/**
	 * A failed download marks the item as ERROR; the error is also logged inside downloadFile.
	 */
	public static void download(ResponseBody body, int code, Headers headers, AttachmentListFileDownloadedEvent event) {

		Task<Void> download = new Task<>() {
			@Override
			protected Void call() throws Exception {
				return downloadFile(body, code, headers, event);
			}
		};

		download.setOnSucceeded(e -> event.getSender().setStatus(AttachmentItemStatus.DONE));
		download.setOnFailed(e -> event.getSender().setStatus(AttachmentItemStatus.ERROR));

		Thread downloadThread = new Thread(download);
		downloadThread.start();
	}

	/**
	 * Expects the open body of a response that has already arrived, along with that response's
	 * status code and headers; the body is closed in the finally block whatever happens.
	 */
	private static Void downloadFile(ResponseBody body, int code, Headers headers, AttachmentListFileDownloadedEvent event) throws Exception {

		AttachmentListItem item = event.getSender();
		File file = event.getFile();

		// Unless the response resumes a partial download, any existing file is removed before the
		// listener is created, so the local length read just below reflects the state after the delete.
		if (file.exists() && code != HttpURLConnection.HTTP_PARTIAL) {
			file.delete();
		}

		item.setStatus(AttachmentItemStatus.IN_PROGRESS);

		FileDownloadListener downloadListener = createFileProgressListener(file, item);
		long localLength = downloadListener.getLocalLength();
		long contentLength = body.contentLength();

		long startPosition = 0;
		// A 206 reply is treated as a resumed download; any other code writes the file from the
		// start.
		boolean isPartialContent = code == HttpURLConnection.HTTP_PARTIAL;

		if (isPartialContent) {

			String contentRangeHeader = headers.get("Content-Range");
			ContentRangeResponse contentRange = parseContentRangeHeader(contentRangeHeader);

			if (contentRange != null) {
				// Resume from the offset and total size reported by the server.
				startPosition = contentRange.getStart();
				// Here contentLength becomes the full file size, not the length of this partial
				// body, so progress is measured against the whole file.
				contentLength = contentRange.getSize();
			} else {
				// Without a usable Content-Range the download resumes at the local file length,
				// and contentLength keeps the body's own length.
				startPosition = localLength;
			}
		} else {
			// OkHttp reports -1 when the length is unknown; it is clamped to 0.
			if (contentLength < 0) {
                contentLength = 0;
            }
		}

		OutputStream out = null;

		try {
			downloadListener.setStartPosition(startPosition);
			downloadListener.setContentLength(contentLength);

			MediaType contentType = body.contentType();

			if (contentType != null) {
				downloadListener.setContentType(contentType.toString());
			}

			InputStream is = body.byteStream();
			out = downloadListener.getOutputStream(isPartialContent);

			// One kibibyte buffer.
			byte[] downloadBuffer = new byte[1 << 10];

			// Read until -1 for EOF.
			for (long bytesCopied = startPosition, read; (read = is.read(downloadBuffer)) != -1; ) {
				out.write(downloadBuffer, 0, (int) read);
				bytesCopied += read;
				downloadListener.updateProgress(bytesCopied, contentLength);
			}
		} catch(Exception e) {
			// Logged here and rethrown so the Task fails and its failure handler sets ERROR.
			LogManager.error(e);
			throw e;
		} finally {
			// Each close has its own try, so a failure closing the file stream still lets the body
			// be closed.
			try {
				if (out != null) {
					out.close();
                }
			} catch (IOException e) {
				LogManager.error(e);
			}

			try {
				body.close();
			} catch(NullPointerException e) {
				LogManager.error(e);
			}
		}

		return null;
	}

	/**
	 * Returns null when the header is absent or does not match the pattern, so callers fall back
	 * to the local file length.
	 */
	private static ContentRangeResponse parseContentRangeHeader(final String contentRangeHeader) {

		if (contentRangeHeader == null) {
			return null;
		}

		Matcher matcher = CONTENT_RANGE_HEADER_PATTERN.matcher(contentRangeHeader);

		if (!matcher.matches()) {
			return null;
		}

		try {
			long rangeStart = Long.parseLong(matcher.group(1));
			// Despite the local name, this is group 2, the total size after the slash, and it
			// becomes the record's size.
			long rangeEnd = Long.parseLong(matcher.group(2));

			return new ContentRangeResponse(rangeStart, rangeEnd);
		} catch (IllegalStateException | NumberFormatException e) {
			LogManager.error(e);
			return null;
		}
	}

	private static IProgressListener createProgressListener(AttachmentListItem item) {

		return new IProgressListener() {

			@Override
			public void updateProgress(long bytesCopied, long contentLength) {
				// Reports a fraction of bytesCopied over contentLength, e.g. 512 / 2048 = 0.25;
				// with contentLength 0 the double division yields Infinity or NaN instead of
				// throwing.
				double progress = (double) bytesCopied / contentLength;
				item.setProgress(progress);
			}

			@Override
			public boolean hasCancelled() {
				// Always false, so nothing can cancel a transfer through this listener.
				return false;
			}
		};
	}

	private static FileDownloadListener createFileProgressListener(File saveTo, AttachmentListItem item) {
		// The listener writes to saveTo and forwards progress to the item through
		// createProgressListener.
		return new FileDownloadListener(saveTo, createProgressListener(item));
	}

	/**
	 * Icon-view counterpart of the list-item upload, with the same thread and status handling.
	 */
	public static void upload(String link, AttachmentIconListViewFileAddedEvent event) {

		Task<Void> upload = new Task<>() {
			@Override
			protected Void call() throws Exception {
				return uploadFile(link, event);
			}
		};

		upload.setOnSucceeded(e -> event.getSender().acknowledge());
		upload.setOnFailed(e -> event.getSender().setStatus(AttachmentItemStatus.ERROR));

		Thread uploadThread = new Thread(upload);
		uploadThread.start();
	}

	// This method sends a file by URI.
	private static Void uploadFile(String url, AttachmentIconListViewFileAddedEvent event) throws Exception {

		AttachmentIconListViewItem item = event.getSender();
		File file = event.getFile();

		item.setStatus(AttachmentItemStatus.IN_PROGRESS);

		MediaType mediaType = MediaType.parse("application/octet-stream");
		RequestBody requestBody = RequestBodyProgress.create(mediaType, file, 0, createProgressListener(item));

		Request.Builder requestBuilder = new Request.Builder()
				.url(url)
				.put(requestBody);

		Request request = requestBuilder.build();

		// Blocking call on the worker thread; any status other than 201 or 202 below fails the
		// Task.
		Response response = client.newCall(request).execute();

		int code = response.code();

		ResponseBody responseBody = response.body();
		responseBody.close();

		switch (code) {
			case HttpURLConnection.HTTP_CREATED:
			case HttpURLConnection.HTTP_ACCEPTED:
				return null;
		}
		throw new Exception(String.valueOf(code));
	}

	/**
	 * Same flow as the list-item download; a failure likewise marks the item as ERROR.
	 */
	public static void download(ResponseBody body, int code, Headers headers, AttachmentIconListViewFileDownloadedEvent event) {

		Task<Void> download = new Task<>() {
			@Override
			protected Void call() throws Exception {
				return downloadFile(body, code, headers, event);
			}
		};

		download.setOnSucceeded(e -> event.getSender().setStatus(AttachmentItemStatus.DONE));
		download.setOnFailed(e -> event.getSender().setStatus(AttachmentItemStatus.ERROR));

		Thread downloadThread = new Thread(download);
		downloadThread.start();
	}

	private static Void downloadFile(ResponseBody body, int code, Headers headers, AttachmentIconListViewFileDownloadedEvent event) throws Exception {

		AttachmentIconListViewItem item = event.getSender();
		File file = event.getFile();

		// As in the list-item variant, only a 206 reply keeps an existing file; the delete comes
		// before the listener reads the local length.
		if (file.exists() && code != HttpURLConnection.HTTP_PARTIAL) {
			file.delete();
		}

		item.setStatus(AttachmentItemStatus.IN_PROGRESS);

		FileDownloadListener downloadListener = createFileProgressListener(file, item);
		long localLength = downloadListener.getLocalLength();
		long contentLength = body.contentLength();

		long startPosition = 0;
		boolean isPartialContent = code == HttpURLConnection.HTTP_PARTIAL;

		if (isPartialContent) {

			String contentRangeHeader = headers.get("Content-Range");
			ContentRangeResponse contentRange = parseContentRangeHeader(contentRangeHeader);

			if (contentRange != null) {
				// Resume from the offset and total size reported by the server.
				startPosition = contentRange.getStart();
				// Full file size from the header, so progress spans the whole file rather than
				// this partial body.
				contentLength = contentRange.getSize();
			} else {
				startPosition = localLength;
			}
		} else {
			if (contentLength < 0) {
			    contentLength = 0;
            }
		}

		OutputStream out = null;

		try {
			downloadListener.setStartPosition(startPosition);
			downloadListener.setContentLength(contentLength);
			MediaType contentType = body.contentType();

			if (contentType != null) {
				downloadListener.setContentType(contentType.toString());
			}

			InputStream is = body.byteStream();
			out = downloadListener.getOutputStream(isPartialContent);

			// One kibibyte buffer.
			byte[] downloadBuffer = new byte[1 << 10];

			// Read until -1 for EOF.
			for (long bytesCopied = startPosition, read; (read = is.read(downloadBuffer)) != -1; ) {
				out.write(downloadBuffer, 0, (int) read);
				bytesCopied += read;
				downloadListener.updateProgress(bytesCopied, contentLength);
			}
		} catch(Exception e) {
			LogManager.error(e);
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
                }
			} catch (IOException e) {
				LogManager.error(e);
			}

			try {
				body.close();
			} catch(NullPointerException e) {
				LogManager.error(e);
			}
		}

		return null;
	}

	/**
	 * Same fraction-based progress as the list-item listener, applied to an icon-view item and
	 * never reporting cancellation.
	 */
	private static IProgressListener createProgressListener(AttachmentIconListViewItem item) {

		return new IProgressListener() {

			@Override
			public void updateProgress(long bytesCopied, long contentLength) {
				double progress = (double) bytesCopied / contentLength;
				item.setProgress(progress);
			}

			@Override
			public boolean hasCancelled() {
				return false;
			}
		};
	}

	/**
	 * Writes to saveTo and routes progress to the icon-view item.
	 */
	private static FileDownloadListener createFileProgressListener(File saveTo, AttachmentIconListViewItem item) {
		return new FileDownloadListener(saveTo, createProgressListener(item));
	}
}
