package dordaBex;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

/*
 * Compiles and runs the Java code of a custom action (CustomAction.Code) against the live driver.
 * The code declares one public class with the method
 *     public ActionResult execute(WebDriver driver, String value, WebElement element, Integer iteration)
 * (element is null when the step has no locator or it was not found). It reports through the ActionResult it
 * returns: status, comments, columnName/propertyValue or ColumnNames/PropertyValues to save in the datasheets,
 * and steps (CustomStep) as reported sub-steps.
 */
public class DynamicCompiler {

	public static ActionResult start(String source, WebDriver driver, String value, String customActionsFolder,
			WebElement element, Integer iteration) throws Exception {
		// The first "public class" match names both the source file and the class loaded later.
		// javac requires a public class to sit in a file of the same name.
		Matcher classDeclaration = Pattern.compile("public\\s+class\\s+(\\w+)").matcher(source);
		if (!classDeclaration.find()) {
			return failure("Custom action code must declare a public class.");
		}
		File folder = new File(customActionsFolder);
		folder.mkdirs();
		File sourceFile = new File(folder, classDeclaration.group(1) + ".java");
		Files.write(sourceFile.toPath(), source.getBytes(StandardCharsets.UTF_8));

		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// The process class path lets the action see Selenium and ActionResult. The -d flag writes
		// the .class file into the folder the loader reads from.
		List<String> options = new ArrayList<String>(Arrays.asList("-classpath", classPath(), "-d", folder.getPath()));
		options.add(sourceFile.getPath());
		// The same stream collects both output and diagnostics, so the failure comment carries the
		// compiler messages. Zero means success.
		int exitCode = compiler.run(null, errors, errors, options.toArray(new String[0]));
		if (exitCode != 0) {
			return failure("Custom action does not compile: " + errors.toString().trim());
		}
		// The parent loader is this class's loader, so ActionResult, WebDriver and WebElement
		// resolve to the classes used here. That keeps the cast and getMethod lookup working.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { folder.toURI().toURL() },
				DynamicCompiler.class.getClassLoader())) {
			Class<?> action = loader.loadClass(classDeclaration.group(1));
			Method execute = action.getMethod("execute", WebDriver.class, String.class, WebElement.class,
					Integer.class);
			// The action class needs a public no-argument constructor.
			ActionResult result = (ActionResult) execute.invoke(action.getDeclaredConstructor().newInstance(), driver,
					value, element, iteration);
			return result != null ? result : failure("Custom action returned no result.");
		} catch (InvocationTargetException e) {
			// This rethrows the action's own exception instead of the reflection wrapper. A cause
			// that is an Error stays wrapped.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	private static String classPath() {
		StringBuilder classPath = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (entry.endsWith("*")) {
				File[] jars = new File(entry.substring(0, entry.length() - 1)).listFiles();
				// listFiles gives null for a missing or non-directory path, and such an entry adds
				// nothing.
				for (File jar : jars == null ? new File[0] : jars) {
					classPath.append(jar.getPath()).append(File.pathSeparator);
				}
			} else {
				classPath.append(entry).append(File.pathSeparator);
			}
		}
		return classPath.toString();
	}

	/**
	 * This is a failed result carrying the given comment and no other fields.
	 */
	private static ActionResult failure(String comments) {
		ActionResult result = new ActionResult();
		result.status = false;
		result.comments = comments;
		return result;
	}
}
