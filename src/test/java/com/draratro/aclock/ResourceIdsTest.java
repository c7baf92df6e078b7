/*
 * Checks that every id in the committed R class agrees with the compiled resources. A field is
 * checked when main source code names it, or when the resource table knows it. Its id must equal
 * the id looked up by name, and that id must map back to the same entry name. sources() joins the
 * main Java sources into one string, which serves as the search text.
 */
package com.draratro.aclock;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The committed R.java and the resources that aapt compiles name each id alike. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void everyRFieldMatchesTheCompiledResources() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String code = sources();
		for (Class<?> type : R.class.getClasses()) {
			// Styleable fields hold int arrays and attribute indexes, not resource ids, so they
			// are skipped.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				String name = type.getSimpleName() + "/" + field.getName();
				int id = field.getInt(null);
				// \b stops R.string.app from matching inside R.string.app_name.
				boolean used = Pattern.compile("R\\." + type.getSimpleName() + "\\." + field.getName() + "\\b").matcher(code).find();
				// getIdentifier returns 0 when no resource has this type and name.
				int found = res.getIdentifier(field.getName(), type.getSimpleName(), "com.draratro.aclock");
				// If code uses a field that has no resource, found is 0 and the first assert
				// fails.
				if (used || found != 0) {
					assertEquals(name, id, found);
					assertEquals(name, field.getName(), res.getResourceEntryName(id));
				}
			}
		}
	}

	private static String sources() throws IOException {
		StringBuilder all = new StringBuilder();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// The cast turns the stream into an Iterable, so the loop body may throw IOException,
			// which a lambda could not.
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				all.append(new String(Files.readAllBytes(file), "UTF-8"));
			}
		}
		return all.toString();
	}
}
