/*
 * Installs itself as the process-wide default handler for uncaught exceptions. It writes each
 * stack trace to a file in the app's files directory, then passes the exception on to the handler
 * that was installed before it.
 */
package jp.co.obraria.app.android.lib.remotestacktrace;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/** Saves an uncaught exception's stack trace in the app's files, then hands on to the handler before it. */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final File mDir;
	private final Thread.UncaughtExceptionHandler mPrevious;

	private ExceptionHandler(File dir, Thread.UncaughtExceptionHandler previous) {
		mDir = dir;
		mPrevious = previous;
	}

	public static void register(Context context) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Registering again unwraps an earlier instance, so repeated calls keep a single link in
		// the chain and a crash is not saved twice.
		if (previous instanceof ExceptionHandler)
			previous = ((ExceptionHandler) previous).mPrevious;
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context.getFilesDir(), previous));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The file is named by the crash time in milliseconds. A failed write is printed, and the
		// exception is still handed on.
		try (PrintStream out = new PrintStream(new FileOutputStream(new File(mDir, System.currentTimeMillis() + ".stacktrace")))) {
			throwable.printStackTrace(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no earlier handler, the exception goes no further.
		if (mPrevious != null)
			mPrevious.uncaughtException(thread, throwable);
	}
}
