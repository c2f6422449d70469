package net.sf.lanlalor.util;

/** Logs the traffic of one thread; TrafficLoggerFilter holds one. */
public class TrafficLogger {
}
