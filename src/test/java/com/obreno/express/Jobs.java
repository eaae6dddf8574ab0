package com.obreno.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/** Test helpers: the backend stand-in as a process, waiting on the app's background work, finding views. */
final class Jobs {
	
	private static Process backend;
	
	/** Starts stubs/backend/Backend.java on a free port, once per test JVM, and points the app at it. */
	static synchronized void startBackend() throws Exception {
		if (backend != null) {
			return;
		}
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		backend = new ProcessBuilder(java, "stubs/backend/Backend.java", String.valueOf(port)).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				System.setProperty("express.server", "http://127.0.0.1:" + port);
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("backend stand-in did not start");
	}
	
	/** A server that answers every request with an HTML error page, as a failing PHP host does; returns its address. */
	static String errorPage() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] page = "<html><body>500 Internal Server Error</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(500, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	/** Runs the main looper until the condition holds (background requests answer meanwhile). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in time");
	}
	
	/** Lets delayed work on the main looper (timers, handlers) run for the given time. */
	static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}
	
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	/** Writes a signed-in account to "user" as the sign-in screen does. */
	static void signIn(String id, String admin) {
		prefs("user").edit().putString("id", id).putString("name", "طالب").putString("en_name", "Test Student One")
				.putString("caracter", "profile_1").putString("points", "0").putString("coins", "0")
				.putString("admin", admin).putString("mainpoints", "0").putString("titlenamepos", "-1").commit();
	}
	
	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}
	
	/** The activity the given one started last, created and shown. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
	
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
	
	/** The first visible view under root whose text contains the given text. */
	static TextView text(View root, String text) {
		if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	static boolean shows(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text) != null;
	}
}
