package lorronia.gui;

import lorronia.util.DesktopUtil;
import lorronia.util.DialogUtil;
import lorronia.util.FileUtil;
import lorronia.util.ImageUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * "About Dialog" screen.
 * 
 */
public class AboutDialog {
	/** log4j logger instance */
	static Logger log = Logger.getLogger(AboutDialog.class);

	/** Constructor */
	public AboutDialog(final JFrame mainFrame) {
		/* setup */
		final JDialog dialog = new JDialog(mainFrame, "About Lorronia", true);
		// Disposing on close matches what Escape and OK do, so every exit path releases the dialog
		// the same way.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		/* escape key support */
		dialog.getRootPane().registerKeyboardAction(new EscDisposeListener(dialog),
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		/* layout */
		dialog.setLayout(new MigLayout());

		/* header panel */
		JPanel headerPanel = new JPanel(new MigLayout());
		dialog.add(headerPanel, "wrap");
		headerPanel.add(new JLabel(new ImageIcon(ImageUtil.icon32)), "spany 3");
		StringBuilder label = new StringBuilder("Lorronia ");
		label.append(FileUtil.getLorroniaVersion());
		JLabel lorroniaLabel = new JLabel(label.toString());
		headerPanel.add(lorroniaLabel, "wrap");
		Calendar cal = Calendar.getInstance();
		int firstYear = 2010;
		int year = cal.get(Calendar.YEAR);
		// When the current year equals the first year, a single year is shown; otherwise a
		// first-to-current range is shown. The year is read from the clock each time the dialog
		// opens.
		JLabel copyright = new JLabel("\u00a9 Copyright "
				+ (firstYear == year ? firstYear : firstYear + "-" + year) + "  Alex Sample");
		headerPanel.add(copyright, "wrap");

		// url (clickable)
		final JLabel url = new JLabel("http://www.project-site.example/");
		headerPanel.add(url);
		url.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		url.setForeground(Color.BLUE);
		url.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// Only a malformed URI is caught here; it is logged and the generic error dialog
				// is shown.
				try {
					URI uri = new URI("http://www.project-site.example/");
					new DesktopUtil().browse(uri);
				} catch (URISyntaxException e) {
					log.error(e, e);
					DialogUtil.showInfoAboutError();
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent event) {
				// The link turns red while pressed and blue again on release, so a click gives
				// visible feedback.
				url.setForeground(Color.RED);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				url.setForeground(Color.BLUE);
			}
		});

		JPanel freeSoftwarePanel = new JPanel(new MigLayout());
		dialog.add(freeSoftwarePanel, "wrap");
		JLabel freeSW = new JLabel("Lorronia is free software.");
		freeSoftwarePanel.add(freeSW);

		/* Java info panel */
		JPanel javaInfoPanel = new JPanel(new MigLayout());
		dialog.add(javaInfoPanel, "wrap");
		JLabel vendor = new JLabel("java.vendor:");
		javaInfoPanel.add(vendor);
		// An undefined system property yields null, which leaves the value label blank.
		JLabel fvendor = new JLabel(System.getProperty("java.vendor"));
		javaInfoPanel.add(fvendor, "wrap");

		JLabel javaVer = new JLabel("java.runtime.version:");
		javaInfoPanel.add(javaVer);
		JLabel fjavaVer = new JLabel(System.getProperty("java.runtime.version"));
		javaInfoPanel.add(fjavaVer, "growx, wrap");

		JLabel osArch = new JLabel("os.arch:");
		javaInfoPanel.add(osArch);
		JLabel fosArch = new JLabel(System.getProperty("os.arch"));
		javaInfoPanel.add(fosArch, "wrap");

		JLabel sunArchDataModel = new JLabel("sun.arch.data.model:");
		javaInfoPanel.add(sunArchDataModel);
		JLabel fsunArchDataModel = new JLabel(System.getProperty("sun.arch.data.model"));
		javaInfoPanel.add(fsunArchDataModel, "wrap");

		/* button Close */
		JButton ok = new JButton("OK");
		// "tag ok" lets MigLayout place the button by its button-order rules.
		dialog.add(ok, "center, tag ok wrap");

		/* listeners */
		dialog.getRootPane().setDefaultButton(ok);
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});

		// show dialog
		dialog.pack();
		dialog.setLocationRelativeTo(mainFrame);
		dialog.setVisible(true);
	}

}
