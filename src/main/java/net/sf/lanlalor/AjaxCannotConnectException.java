/*
 * Unchecked exception declaring no fields, constructors or message of its own.
 */
package net.sf.lanlalor;

public class AjaxCannotConnectException extends RuntimeException{}
