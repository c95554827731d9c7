package main;

import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HexFormat;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class DesktopJobTest {

	/**
	 * Draws a 120x80 PNG and returns it as hex for a SQL X'...' literal. The same colours always
	 * give the same image, so the stored image matches the one on screen.
	 */
	private static String hex(Color background, Color mark) throws Exception {
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(background);
		graphics.fillRect(0, 0, 120, 80);
		graphics.setColor(mark);
		graphics.setStroke(new BasicStroke(6));
		graphics.drawOval(10, 10, 60, 60);
		graphics.fillRect(80, 20, 30, 40);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return HexFormat.of().formatHex(png.toByteArray());
	}

	@Test
	public void runsADesktopTestCaseWithImagesWiniumAndKeyboard() throws Exception {
		// Assume skips the test, not fails it, on other architectures or without a screen.
		Assume.assumeTrue("SikuliX ships its OpenCV natives for x86_64 only: the image steps cannot run on "
				+ System.getProperty("os.arch"), System.getProperty("os.arch").matches("amd64|x86_64"));
		Assume.assumeFalse("The image steps need a screen: run the tests under Xvfb", GraphicsEnvironment.isHeadless());
		String shown = hex(Color.ORANGE, Color.BLUE);
		JFrame frame = new JFrame();
		// Builds the window on the event thread and waits, so it is visible before the run starts.
		// Errors are rethrown unchecked because the lambda is a Runnable.
		SwingUtilities.invokeAndWait(() -> {
			try {
				// No decorations, so only the image is shown.
				frame.setUndecorated(true);
				frame.add(new JLabel(new ImageIcon(ImageIO.read(new ByteArrayInputStream(HexFormat.of().parseHex(shown))))));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			frame.pack();
			frame.setLocation(300, 300);
			frame.setVisible(true);
		});
		try {
			// Gives the window time to paint before the image steps search the screen.
			Thread.sleep(1000);
			TalosRun run = new TalosRun("desktop");
			run.write("desktop-app.xml", TalosRun.resource("desktop-app.xml"));
			run.start(TalosRun.resource("project.sql") + TalosRun.resource("desktop.sql")
					.replace("LAUNCHER", new File("stubs/winium-desktop-driver").getAbsolutePath())
					.replace("X'SHOWN'", "X'" + shown + "'").replace("X'HIDDEN'", "X'" + hex(Color.CYAN, Color.MAGENTA) + "'"),
					run.execution(80, 0).put("Browser", "Desktop"));

			String report = run.report("reports/TestManagerReport.html");
			assertTrue(run.output, report.contains("Click the shown image Click shown Passed"));
			assertTrue(report, report.contains("Click the hidden image Click hidden Failed Unable to find image &quot;hidden&quot;"));
			assertTrue(report, report.contains("Type the name Type Bob name Passed"));
			assertTrue(report, report.contains("Say hello Click go Passed"));
			assertTrue(report, report.contains("Select all RobotKeyboard ctrl+a Passed"));
		} finally {
			// Disposed in finally so a failing run leaves no window behind.
			frame.dispose();
		}
	}
}
