package net.sf.lanlalor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandServerTest {
	@BeforeAll
	static void start() throws Exception {
		Program.start();
	}

	@Test
	void answersACommandByItsClassAndMethod() throws Exception {
		assertEquals("alive", Program.get("Driver_isAlive"));
	}
}
