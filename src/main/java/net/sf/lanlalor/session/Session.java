/*
 * Keeps one Session per id in a static registry shared by all requests. getInstance either returns
 * the registered session or creates and registers one, and no entry is removed in this class. Each
 * session holds string variables, playback and recording flags, and the ScriptRunner and
 * BrowserLauncher that commands attach to it.
 */
package net.sf.lanlalor.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.lanlalor.rhino.ScriptRunner;
import net.sf.lanlalor.test.BrowserLauncher;

/** One browser's or client's state, kept per id while the program runs. */
public class Session {
	/**
	 * ConcurrentHashMap lets request threads look up and add sessions at the same time.
	 */
	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	private final String id;
	/**
	 * ConcurrentHashMap rejects null values, hence setVariable removes the key instead of storing
	 * null.
	 */
	private final Map<String, String> variables = new ConcurrentHashMap<String, String>();
	private boolean isRecording;
	private boolean isPlaying;
	private boolean isReadyForDriver;
	private boolean isWindowOpen;
	private ScriptRunner scriptRunner;
	private BrowserLauncher launcher;

	private Session(String id) {
		this.id = id;
	}

	/** The session of that id, made when it is new; a null id gets a new session. */
	public static Session getInstance(String id) {
		// A null or empty id gets a new random id of 32 hex digits: a UUID without its dashes.
		if (id == null || id.isEmpty()) id = UUID.randomUUID().toString().replace("-", "");
		// computeIfAbsent is atomic, so two requests naming the same new id share one Session.
		return sessions.computeIfAbsent(id, Session::new);
	}

	public String id() {
		return id;
	}

	public String getVariable(String key) {
		return variables.get(key);
	}

	public void setVariable(String key, String value) {
		if (value == null) variables.remove(key);
		else variables.put(key, value);
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setIsRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isReadyForDriver() {
		return isReadyForDriver;
	}

	public void setIsReadyForDriver(boolean isReadyForDriver) {
		this.isReadyForDriver = isReadyForDriver;
	}

	public void setIsWindowOpen(boolean isWindowOpen) {
		this.isWindowOpen = isWindowOpen;
	}

	/**
	 * Null until setScriptRunner is called.
	 */
	public ScriptRunner getScriptRunner() {
		return scriptRunner;
	}

	public void setScriptRunner(ScriptRunner scriptRunner) {
		this.scriptRunner = scriptRunner;
	}

	public BrowserLauncher getLauncher() {
		return launcher;
	}

	public void setLauncher(BrowserLauncher launcher) {
		this.launcher = launcher;
	}
}
