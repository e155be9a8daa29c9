package com.miroria.api.utils;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every class keeps its strings in an encoded table whose entries are empty. Each class of the
 * build is initialised here, so that a decoder that reads past an empty entry, or never leaves its
 * loop on one, shows as a failure. Failures that have other causes (a missing dependency, a static
 * initialiser that needs a display or a database) are not this test's concern.
 */
public class ClassInitialisationTest {

	private static final long TIMEOUT_MS = 20000;

	private static final int MAX_HANGS = 5;

	/**
	 * Classes whose table is not empty: it holds encoded data that the class splits and indexes, so a
	 * failure there follows from the hidden strings, not from a decoder that reads an empty entry.
	 */
	private static final List<String> NON_EMPTY_TABLES = List.of("com.miroria.api.dicom.GenUID");

	@Test
	public void everyDecoderEndsOnEmptyEntries() throws Exception {
		Path classes = Paths.get(AResource.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> names;
		try (Stream<Path> files = Files.walk(classes)) {
			names = files.map(p -> classes.relativize(p).toString()).filter(n -> n.endsWith(".class"))
					.map(n -> n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.')).sorted()
					.collect(Collectors.toList());
		}
		assertTrue("no classes found in " + classes, names.size() > 100);

		List<String> failures = new ArrayList<>();
		int hangs = 0;
		for (String name : names) {
			Throwable[] thrown = new Throwable[1];
			Thread loader = new Thread(() -> {
				try {
					Class.forName(name, true, AResource.class.getClassLoader());
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}, "init " + name);
			loader.setDaemon(true);
			loader.start();
			loader.join(TIMEOUT_MS);
			if (loader.isAlive()) {
				StackTraceElement[] stack = loader.getStackTrace();
				// a decoder that never ends spins in project code; a wait for a display or a server does not
				if (loader.getState() == Thread.State.RUNNABLE && stack.length > 0 && isProjectFrame(stack[0], classes)) {
					failures.add(name + ": initialisation does not end, at " + stack[0]);
					if (++hangs >= MAX_HANGS) {
						break;
					}
				}
			} else {
				StackTraceElement site = decoderFailure(thrown[0], classes);
				if (site != null && !NON_EMPTY_TABLES.contains(name)) {
					failures.add(name + ": " + rootCause(thrown[0]) + " at " + site);
				}
			}
		}
		assertTrue("classes whose string tables fail to decode:\n" + String.join("\n", failures), failures.isEmpty());
	}

	/**
	 * The place where a static initialiser indexed past the end of a project array, such as the first
	 * character of an empty entry, or null if the failure has another cause.
	 */
	private static StackTraceElement decoderFailure(Throwable thrown, Path classes) {
		boolean inInitialiser = false;
		for (Throwable t = thrown; t != null; t = t.getCause()) {
			inInitialiser |= t instanceof ExceptionInInitializerError;
			if (inInitialiser && t instanceof ArrayIndexOutOfBoundsException && t.getStackTrace().length > 0
					&& isProjectFrame(t.getStackTrace()[0], classes)) {
				return t.getStackTrace()[0];
			}
		}
		return null;
	}

	private static Throwable rootCause(Throwable t) {
		while (t.getCause() != null) {
			t = t.getCause();
		}
		return t;
	}

	private static boolean isProjectFrame(StackTraceElement frame, Path classes) {
		String file = frame.getClassName().replace('.', '/') + ".class";
		return Files.exists(classes.resolve(file));
	}
}
