/*
 * Shows one captured HTTP message in five tabbed panes: headers, raw bytes, decoded body text, hex
 * and preview. onCreate copies the message's URI, header line, header entries, content info and
 * body offset out of the fragment arguments. onViewCreated binds the panes, opens the URI twice
 * and reads each stream on a background thread, handing up to 32768 bytes back through a
 * BufferCallback. Each tab click shows its own pane and hides the other four, and the preview pane
 * gets a disposed flag when the view is torn down.
 */
package com.torrorio.httpcanary.ui.content;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.args.Analytics;
import com.torrorio.httpcanary.base.BaseFragment;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.io.BodyInputStream;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.keys.registry.KeyRegistry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

public final class ContentDetailFragment extends BaseFragment {
	/**
	 * Receives the bytes read from a content stream, or null when the stream could not be opened,
	 * failed or held no bytes; it is called through runOnUiThread after a background read, or
	 * directly from onViewCreated when opening fails.
	 */
	private interface BufferCallback {
		void onResult(@Nullable ByteBuffer buffer);
	}
	
	private Uri contentUri;
	private String headerLine;
	private List<HttpCaptureRecord.Entry> headers;
	private ContentInfo contentInfo;
	/**
	 * Passed with contentInfo to BodyInputStream and to the preview view; the raw tab does not use
	 * it and shows the stream from its start.
	 */
	private int bodyOffset;
	private View headersTab;
	private ContentHeadersView headersView;
	private View rawTab;
	private ContentTextView rawView;
	private View bodyTab;
	private ContentTextView bodyView;
	private View hexTab;
	private ContentHexView hexView;
	private View previewTab;
	private ContentPreviewView previewView;
	
	/**
	 * The read runs on a new thread; readStream posts the result back itself through
	 * runOnUiThread.
	 */
	private void readInBackground(InputStream stream, BufferCallback callback) {
		AsyncJobs.newThread(() -> readStream(stream, callback));
	}
	
	private void showBodyText(ByteBuffer buffer) {
		// The charset comes from the content type when there is one; otherwise null is passed and
		// bodyView decides. The buffer may also be null here when the read failed.
		final Charset charset = (contentInfo == null || contentInfo.type == null)
				? null : contentInfo.type.charset();
		bodyView.showText(getActivity(), buffer, charset);
		// The hex pane gets the same buffer, capped at the same 32768 bytes that readStream reads.
		hexView.showHex(buffer, 32768);
	}

	// Reads at most 32768 bytes; any read failure delivers null.
	private void readStream(InputStream stream, BufferCallback callback) {
		final byte[] data = new byte[32768];
		int offset = 0;
		try {
			while (offset < data.length) {
				final int length = data.length - offset;
				final int read = stream.read(data, offset, length);
				// read returns -1 at end of stream; a 0 also ends the loop, so zero-length reads
				// cannot make it spin.
				if (read > 0) {
					offset += read;
				} else {
					break;
				}
			}
			// An empty stream is sent into the catch below, so the callback gets null instead of a
			// zero-length buffer.
			if (offset == 0) {
				throw new IOException();
			}
			final ByteBuffer buffer = ByteBuffer.wrap(data, 0, offset);
			runOnUiThread(() -> deliverBuffer(callback, buffer));
		} catch (IOException e) {
			runOnUiThread(() -> deliverNull(callback));
		} finally {
			// The stream is closed on every path, success or failure.
			IoUtils.closeQuietly(stream);
		}
	}
	
	private static void deliverNull(BufferCallback callback) {
		callback.onResult(null);
	}
	
	private static void deliverBuffer(BufferCallback callback, ByteBuffer buffer) {
		// slice() trims capacity to the bytes actually read: after 1000 bytes the wrapped buffer
		// has capacity 32768, but the slice has capacity 1000 and position 0, so the views cannot
		// reach the unused tail of the array.
		callback.onResult(buffer.slice());
	}
	
	private void showRawBody(ByteBuffer buffer) {
		rawView.showText(getActivity(), buffer, null);
	}
	
	
	/**
	 * Each tab handler selects its own tab and makes its pane VISIBLE, while it deselects the four
	 * other tabs and makes their panes INVISIBLE; the View argument only fits the click listener
	 * signature.
	 */
	private void showHeadersTab(View view) {
		headersTab.setSelected(true);
		headersView.setVisibility(View.VISIBLE);
		rawTab.setSelected(false);
		rawView.setVisibility(View.INVISIBLE);
		bodyTab.setSelected(false);
		bodyView.setVisibility(View.INVISIBLE);
		hexTab.setSelected(false);
		hexView.setVisibility(View.INVISIBLE);
		previewTab.setSelected(false);
		previewView.setVisibility(View.INVISIBLE);
	}

	private void showRawTab(View view) {
		rawTab.setSelected(true);
		rawView.setVisibility(View.VISIBLE);
		headersTab.setSelected(false);
		headersView.setVisibility(View.INVISIBLE);
		bodyTab.setSelected(false);
		bodyView.setVisibility(View.INVISIBLE);
		hexTab.setSelected(false);
		hexView.setVisibility(View.INVISIBLE);
		previewTab.setSelected(false);
		previewView.setVisibility(View.INVISIBLE);
	}
	
	private void showBodyTab(View view) {
		bodyTab.setSelected(true);
		bodyView.setVisibility(View.VISIBLE);
		headersTab.setSelected(false);
		headersView.setVisibility(View.INVISIBLE);
		rawTab.setSelected(false);
		rawView.setVisibility(View.INVISIBLE);
		hexTab.setSelected(false);
		hexView.setVisibility(View.INVISIBLE);
		previewTab.setSelected(false);
		previewView.setVisibility(View.INVISIBLE);
	}
	
	private void showHexTab(View view) {
		hexTab.setSelected(true);
		hexView.setVisibility(View.VISIBLE);
		rawTab.setSelected(false);
		rawView.setVisibility(View.INVISIBLE);
		headersTab.setSelected(false);
		headersView.setVisibility(View.INVISIBLE);
		bodyTab.setSelected(false);
		bodyView.setVisibility(View.INVISIBLE);
		previewTab.setSelected(false);
		previewView.setVisibility(View.INVISIBLE);
	}
	
	private void showPreviewTab(View view) {
		previewTab.setSelected(true);
		previewView.setVisibility(View.VISIBLE);
		rawTab.setSelected(false);
		rawView.setVisibility(View.INVISIBLE);
		headersTab.setSelected(false);
		headersView.setVisibility(View.INVISIBLE);
		bodyTab.setSelected(false);
		bodyView.setVisibility(View.INVISIBLE);
		hexTab.setSelected(false);
		hexView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	@Nullable
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_content_detail, container, false);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		headersTab = view.findViewById(R.id.content_headers_tab);
		headersTab.setOnClickListener(this::showHeadersTab);
		headersView = view.findViewById(R.id.content_headers);
		// Headers need no I/O, so they are bound at once from the fields that onCreate filled.
		headersView.setData(getActivity(), headerLine, headers);
		
		bodyTab = view.findViewById(R.id.content_body_tab);
		bodyTab.setOnClickListener(this::showBodyTab);
		bodyView = view.findViewById(R.id.content_body);
		hexTab = view.findViewById(R.id.content_hex_tab);
		hexTab.setOnClickListener(this::showHexTab);
		// bodyView and hexView must be looked up before the read starts, because on an open
		// failure the callback runs at once and showBodyText touches both.
		hexView = view.findViewById(R.id.content_hex);
		final BufferCallback bodyCallback = this::showBodyText;
		try {
			final ContentResolver resolver = context.getContentResolver();
			// The body gets its own stream because readStream consumes and closes whatever stream
			// it is given.
			final InputStream stream = resolver.openInputStream(contentUri);
			if (stream == null) {
				throw new IOException("Content stream is null.");
			}
			// BodyInputStream wraps the stream with the content info and body offset; the raw tab
			// below reads the same URI unwrapped.
			readInBackground(new BodyInputStream(stream, contentInfo, bodyOffset), bodyCallback);
		} catch (IOException e) {
			// A missing file only leaves the body pane empty; other I/O errors are logged first.
			if (!(e instanceof FileNotFoundException)) {
				Logger.error(e);
			}
			bodyCallback.onResult(null);
		}
		
		rawTab = view.findViewById(R.id.content_raw_tab);
		rawTab.setOnClickListener(this::showRawTab);
		rawView = view.findViewById(R.id.content_raw);
		final BufferCallback rawCallback = this::showRawBody;
		try {
			final ContentResolver resolver = context.getContentResolver();
			final InputStream stream = resolver.openInputStream(contentUri);
			if (stream == null) {
				// A null stream is thrown as FileNotFoundException so that it lands in this
				// block's only catch, the same path as a missing file.
				throw new FileNotFoundException("Content stream is null.");
			}
			readInBackground(stream, rawCallback);
		} catch (FileNotFoundException e) {
			rawCallback.onResult(null);
		}
		
		previewTab = view.findViewById(R.id.content_preview_tab);
		previewTab.setOnClickListener(this::showPreviewTab);
		previewView = view.findViewById(R.id.content_preview);
		previewView.preview(contentUri, contentInfo, bodyOffset);
		
		// Determine initial tab
		if (headerLine != null || !CollectionUtils.isEmpty(headers)) {
			headersTab.setSelected(true);
			headersView.setVisibility(View.VISIBLE);
		} else {
			// With no header line and no header entries, the headers tab is removed from the
			// layout and the body tab starts selected instead.
			headersTab.setVisibility(View.GONE);
			bodyTab.setSelected(true);
			bodyView.setVisibility(View.VISIBLE);
		}
		
		// Hide preview
		if (contentInfo == null || contentInfo.type == null ||
				!contentInfo.type.mimeType().isSupportPreview() ||
				!contentInfo.hasContent()) {
			// The conditions are checked in this order so that mimeType() is only called once
			// contentInfo and its type are known to be non-null; any one of them removes both the
			// tab and the pane.
			previewTab.setVisibility(View.GONE);
			previewView.setVisibility(View.GONE);
		}
		
    // Integrity check through the native bridge; a failure is reported as tampering
    try {
        // The class is looked up by name and its static method a is invoked by reflection; if the
        // class or method is missing or inaccessible, or the call throws, KeyRegistry is cleared
        // and an analytics event is logged.
        Class.forName("com.torrorio.httpcanary.jni.Bridge")
                .getDeclaredMethod("a")
                .invoke(null);
    } catch (ClassNotFoundException | NoSuchMethodException 
            | IllegalAccessException | InvocationTargetException e) {
        KeyRegistry.clear();
        Analytics.logEvent("App_Attacked_Reversed");
    }
	}
	
	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fields are filled from the arguments the host set. Without them they stay null and zero,
		// which the null checks above allow for.
		Bundle args = getArguments();
		if (args != null) {
			contentUri = args.getParcelable("content_uri");
			headerLine = args.getString("content_header_line");
			headers = args.getParcelableArrayList("content_headers");
			contentInfo = args.getParcelable("content_info");
			// getInt yields 0 when the key is absent.
			bodyOffset = args.getInt("body_offset");
		}
	}
	
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		
		// previewView is only assigned in onViewCreated, so it is still null if the view was never
		// created.
		if (previewView != null) {
			previewView.disposed = true;
		}
	}
}
