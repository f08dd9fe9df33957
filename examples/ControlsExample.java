/*
 * Builds a small window of controls bound to a cinema processor's parameters, loaded from an XML
 * file, plus a button that runs a two-page setup wizard over the same parameters. main parses the
 * file before any Swing work, then hands the finished ParameterSet to show on the event thread.
 * There, several controls share one parameter: the spinner and the label both use master_volume,
 * and the form and the wizard page both use theater_name. Each wizard run builds fresh controls
 * and reports on the status label whether it ended with Finish.
 */
import com.zalsalin.cinemasetup.parameter.ParameterComboBox;
import com.zalsalin.cinemasetup.parameter.ParameterIntSpinner;
import com.zalsalin.cinemasetup.parameter.ParameterLabel;
import com.zalsalin.cinemasetup.parameter.ParameterTextField;
import com.zalsalin.cinemasetup.parameter.ParameterXMLParser;
import com.zalsalin.cinemasetup.wizard.Wizard;
import com.zalsalin.cinemasetup.wizard.WizardPanel;
import com.zalsalin.parameter.ParameterSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * How a device window uses the controls library: it reads the cinema processor's
 * parameters.xml into a parameter set, binds a few controls to its parameters and
 * runs a two-page wizard. Every edit goes to the parameter at once, so all controls
 * of a parameter follow it.
 * Start, after "mvn -B package -DskipTests":
 * java -cp "target/cinemasetup.jar:target/lib/*" examples/ControlsExample.java stubs/parameters.xml
 */
public class ControlsExample {

    /**
     * Every parameter id below is this prefix plus a group and name, such as
     * "CinemaProcessor.audio.master_volume".
     */
    private static final String ID_PREFIX = "CinemaProcessor.";

    /** A wizard page showing one control; the last page offers Finish. */
    static class Page extends WizardPanel {
        private final JLabel heading;
        private final JPanel pane = new JPanel(new BorderLayout());
        private final boolean last;

        /**
         * The control goes in NORTH, so it keeps its preferred height and does not stretch to fill
         * the page.
         */
        Page(String id, String heading, JComponent control, boolean last) {
            super(id);
            this.heading = new JLabel(heading);
            this.last = last;
            pane.add(control, BorderLayout.NORTH);
        }

        @Override public Component getSidePane() { return null; }
        @Override public Component getStepPane() { return pane; }
        @Override public Component getHeadingPane() { return heading; }
        @Override public String validateContents(String direction) { return null; }
        @Override public void aboutToHidePanel(String direction) { }
        @Override public void addedToWizard() { }
        @Override public void setData(Object data) { }
        @Override public Object getData() { return null; }

        @Override
        public void aboutToDisplayPanel() {
            // Back and Finish are both enabled only on the last page, so the first page offers
            // neither.
            getWizard().setBackButtonEnabled(last);
            getWizard().setFinishButtonEnabled(last);
        }
    }

    /**
     * With no argument the file path defaults to stubs/parameters.xml, relative to the working
     * directory.
     */
    public static void main(String[] args) throws Exception {
        ParameterSet parameters;
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/parameters.xml")) {
            parameters = new ParameterXMLParser().parse(in);
        }
        // The set is fully parsed and the stream closed before any component exists, so the event
        // thread only reads a complete set.
        SwingUtilities.invokeLater(() -> show(parameters));
    }

    private static void show(ParameterSet parameters) {
        // The three items carry the values 0 to 2, and the listener is registered only after they
        // are added.
        ParameterComboBox source = new ParameterComboBox(parameters, ID_PREFIX + "audio.input_source");
        source.addItem(0, "Digital");
        source.addItem(1, "Analog");
        source.addItem(2, "Microphone");
        source.registerParameterListener();
        ParameterLabel volumeNow = new ParameterLabel(parameters, ID_PREFIX + "audio.master_volume");
        // This label and the spinner added below share master_volume, so a spinner edit also
        // changes the text here.
        volumeNow.setSuffix(" %");

        // Zero rows lets the grid add rows as needed, in two columns with 12 px and 8 px gaps, so
        // the add order below pairs each caption with its control.
        JPanel form = new JPanel(new GridLayout(0, 2, 12, 8));
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        form.add(new JLabel("Master volume"));
        form.add(new ParameterIntSpinner(parameters, ID_PREFIX + "audio.master_volume"));
        form.add(new JLabel("Volume now"));
        form.add(volumeNow);
        form.add(new JLabel("Input source"));
        form.add(source);
        form.add(new JLabel("Theater name"));
        form.add(new ParameterTextField(parameters, ID_PREFIX + "sys.theater_name"));

        JFrame frame = new JFrame("Controls example");
        JLabel status = new JLabel("Setup not run yet");
        JButton setup = new JButton("Theater setup...");
        setup.addActionListener(e -> {
            // Each click builds a new wizard whose controls are bound to the same parameters as
            // the form, so values typed there also show in the form.
            Wizard wizard = Wizard.createLinearWizard(frame, "Theater setup",
                new Page("name", "Step 1 of 2: name the theater",
                         new ParameterTextField(parameters, ID_PREFIX + "sys.theater_name"), false),
                new Page("volume", "Step 2 of 2: set the master volume",
                         new ParameterIntSpinner(parameters, ID_PREFIX + "audio.master_volume"), true));
            wizard.setMinimumSize(new Dimension(420, 200));
            // showModalDialog blocks until the dialog closes, and only FINISH_RETURN_CODE counts
            // as finished; every other code reads as cancelled.
            int code = wizard.showModalDialog();
            status.setText(code == Wizard.FINISH_RETURN_CODE ? "Setup finished" : "Setup cancelled");
        });
        JPanel south = new JPanel(new BorderLayout(12, 0));
        south.setBorder(BorderFactory.createEmptyBorder(0, 12, 12, 12));
        south.add(setup, BorderLayout.WEST);
        south.add(status, BorderLayout.CENTER);

        frame.add(form, BorderLayout.CENTER);
        frame.add(south, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        // A null reference component centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
