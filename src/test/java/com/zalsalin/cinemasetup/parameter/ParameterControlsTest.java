/*
 * Parses a small parameter set from inline XML before each test and checks every kind of Swing
 * parameter control against it. Each control must show the current value, follow changes made
 * directly on the Parameter, send the user's edit through ParameterModifyQueue so that it reaches
 * the Parameter, and be disabled when bound to the empty LocalParameterSet. Swing actions and
 * reads go through onEdt and call from SwingTestSupport, and assertSoon is used wherever a control
 * or parameter is updated only after the call returns. Later tests cover refused values,
 * overlapping writes to one parameter, and the queue continuing after failures.
 */
package com.zalsalin.cinemasetup.parameter;

import static com.zalsalin.cinemasetup.SwingTestSupport.assertSoon;
import static com.zalsalin.cinemasetup.SwingTestSupport.call;
import static com.zalsalin.cinemasetup.SwingTestSupport.find;
import static com.zalsalin.cinemasetup.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdStatus;
import com.zalsalin.parameter.LocalParameterSet;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each kind of parameter control shows its parameter, follows its changes, sends
 * the user's edit through the ParameterModifyQueue and is disabled without the parameter.
 */
class ParameterControlsTest {

    /**
     * Device T, whose category c holds writable parameters: level (0 to 100, default 70), flag (0
     * to 1, default 1), mode (enumeration a, b, c, default b), name (at most 8 characters, default
     * one), and ip and levels as strings. Category ro holds the read-only serial. Full ids take
     * the form T.c.level. The field is package-visible so ParameterIntSpinnerTest parses the same
     * set.
     */
    static final String XML = "<device id='T'><categories>"
        + "<category id='c' readable='true' writable='true'><parameters>"
        + xmlParam("level", range(100) + "<default-value><int-value>70</int-value></default-value>")
        + xmlParam("flag", range(1) + "<default-value><int-value>1</int-value></default-value>")
        + xmlParam("mode", "<enumeration><enumerated-value id='a'/><enumerated-value id='b'/>"
            + "<enumerated-value id='c'/></enumeration>"
            + "<default-value><enumerated-value-ref>b</enumerated-value-ref></default-value>")
        + xmlParam("name", "<restriction><max-string-length>8</max-string-length></restriction>" + text("one"))
        + xmlParam("ip", text("192.168.1.20"))
        + xmlParam("levels", text("9,1,2.5,-3,4"))
        + "</parameters></category>"
        + "<category id='ro' readable='true' writable='false'><parameters>"
        + xmlParam("serial", text("S1"))
        + "</parameters></category></categories></device>";

    /**
     * Wraps a type definition in the parameter element the parser reads; the id goes in as given
     * between single quotes.
     */
    private static String xmlParam(String id, String typeDef) {
        return "<parameter id='" + id + "'><parameter-type><parameter-type-def>" + typeDef
            + "</parameter-type-def></parameter-type></parameter>";
    }

    /**
     * Integer range restriction with a lower bound of 0 and the given upper bound.
     */
    private static String range(int max) {
        return "<restriction><range><min-number><int-value>0</int-value></min-number>"
            + "<max-number><int-value>" + max + "</int-value></max-number></range></restriction>";
    }

    private static String text(String value) {
        return "<default-value><string-value>" + value + "</string-value></default-value>";
    }

    /**
     * Two separate icon objects with identical one-pixel images, so the image label test can tell
     * on from off only by which object is shown.
     */
    private static final ImageIcon ON = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
    private static final ImageIcon OFF = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));

    /**
     * Set with no parameters; a control bound to it finds no parameter, which the tests check as a
     * disabled control.
     */
    private final ParameterSet emptySet = new LocalParameterSet();
    private ParameterSet set;

    @BeforeEach
    void readParameters() throws Exception {
        // The set is parsed again for each test, so a value changed in one test does not carry
        // over into the next.
        set = new ParameterXMLParser().parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
    }

    private Parameter param(String name) throws Exception {
        return set.getSingleParameter(new Id("T.c." + name));
    }

    /** Changes the parameter the way the device does, outside the controls. */
    private void change(String name, Value value) throws Exception {
        // setValue is called on the Parameter itself, bypassing the queue, so a control can learn
        // of the change only through its listener.
        param(name).setValue(value);
    }

    private static Value v(int value) {
        return ValueFactory.getValue(value);
    }

    private static Value v(String value) {
        return ValueFactory.getValue(value);
    }

    /** Runs the action the Enter key is bound to, as a key press does. */
    private static void pressEnter(JComponent c) {
        // Looks up the action bound to Enter in the component's focused input map and calls it
        // directly, so no keyboard focus or real event dispatch is needed.
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        c.getActionMap().get(c.getInputMap().get(enter))
            .actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, null));
    }

    /** Tells the component's key listeners that the user typed the character. */
    private static void typed(JComponent c, char ch) {
        // Only keyTyped is called, with a KEY_TYPED event for the character; the text itself is
        // not changed, so callers set it first.
        for (KeyListener l : c.getKeyListeners()) {
            l.keyTyped(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
        }
    }

    @Test
    void labelsShowAndFollowTheParameter() throws Exception {
        // The image label maps flag 1 to ON and 0 to OFF.
        ParameterLabel label = new ParameterLabel(set, "T.c.level");
        ParameterIntLabel intLabel = new ParameterIntLabel(set, "T.c.level", false, "off");
        ParameterImageLabel image = new ParameterImageLabel(set, "T.c.flag", ON, OFF);
        assertSoon("70", label::getText);
        assertSoon("70", intLabel::getText);
        assertSoon(ON, image::getIcon);
        change("level", v(33));
        change("flag", v(0));
        assertSoon("33", label::getText);
        assertSoon("33", intLabel::getText);
        assertSoon(OFF, image::getIcon);
        // Controls bound to the empty set are checked at once, with no waiting.
        assertFalse(new ParameterLabel(emptySet, "T.c.level").isEnabled());
        assertFalse(new ParameterIntLabel(emptySet, "T.c.level", false, "off").isEnabled());
    }

    @Test
    void textFieldSendsEnteredTextAndRevertsARefusedValue() throws Exception {
        ParameterTextField name = new ParameterTextField(set, "T.c.name");
        ParameterTextField level = new ParameterTextField(set, "T.c.level");
        assertSoon("one", name::getText);
        change("name", v("two"));
        assertSoon("two", name::getText);
        onEdt(() -> {
            name.setText("three");
            pressEnter(name);
        });
        assertSoon(v("three"), () -> param("name").getValue());
        // Nine characters are set, but the field must keep at most eight, the name parameter's
        // max-string-length.
        onEdt(() -> name.setText("too long!"));
        assertTrue(name.getText().length() <= 8);

        // 150 is above level's maximum of 100, so the write is refused: the field goes back to 70
        // and the parameter keeps 70.
        onEdt(() -> {
            level.setText("150");
            pressEnter(level);
        });
        assertSoon("70", level::getText);
        assertEquals(v(70), param("level").getValue());

        // Rebinding an existing control to the empty set disables it as well.
        name.setParameterSet(emptySet);
        assertFalse(name.isEnabled());
    }

    @Test
    void ipv4FieldSendsTheTypedAddress() throws Exception {
        ParameterIPV4StringField ip = new ParameterIPV4StringField(set, "T.c.ip");
        assertEquals("192.168.1.20", call(ip::getValue));
        change("ip", v("10.0.0.1"));
        assertSoon("10.0.0.1", ip::getValue);
        JFormattedTextField last = (JFormattedTextField) ip.getComponent(ip.getComponentCount() - 1);
        onEdt(() -> {
            last.setText("7");
            typed(last, '7');
            ip.applyUserChanges();
        });
        assertSoon(v("10.0.0.7"), () -> param("ip").getValue());
        assertFalse(new ParameterIPV4StringField(emptySet, "T.c.ip").isEnabled());
    }

    @Test
    void ipv4FieldTakesOnlyBytes() throws Exception {
        ParameterIPV4StringField ip = new ParameterIPV4StringField(set, "T.c.ip");
        // The first octet field takes 255 but not 256: with 256, getValue throws ParseException,
        // which the test expects onEdt to pass on.
        JFormattedTextField first = (JFormattedTextField) ip.getComponent(0);
        onEdt(() -> first.setText("255"));
        assertEquals("255.168.1.20", call(ip::getValue));
        onEdt(() -> first.setText("256"));
        assertThrows(ParseException.class, () -> onEdt(ip::getValue));
    }

    @Test
    void checkBoxSendsItsState() throws Exception {
        ParameterCheckBox box = new ParameterCheckBox(set, "T.c.flag");
        assertSoon(true, box::isSelected);
        change("flag", v(0));
        assertSoon(false, box::isSelected);
        onEdt(box::doClick);
        assertSoon(v(1), () -> param("flag").getValue());
        ParameterCheckBox lacking = new ParameterCheckBox(emptySet, "T.c.flag");
        assertSoon(false, lacking::isEnabled);
    }

    @Test
    void toggleButtonSendsItsState() throws Exception {
        ParameterToggleButton toggle = new ParameterToggleButton(set, "T.c.flag");
        // Unlike the check box, the toggle button already shows flag 1 when its constructor
        // returns, so this is asserted without waiting.
        assertTrue(toggle.isSelected());
        change("flag", v(0));
        assertSoon(false, toggle::isSelected);
        onEdt(toggle::doClick);
        assertSoon(v(1), () -> param("flag").getValue());
        assertFalse(new ParameterToggleButton(emptySet, "T.c.flag").isEnabled());
    }

    @Test
    void buttonSendsItsValueOnlyWhenBound() throws Exception {
        // Made without a set, the button stays disabled until setParameterSet; a click then sends
        // its fixed value 0 to flag, which starts at 1.
        ParameterButton button = new ParameterButton("Mute", "T.c.flag", v(0));
        assertFalse(button.isEnabled());
        button.setParameterSet(set);
        onEdt(button::doClick);
        assertSoon(v(0), () -> param("flag").getValue());
        button.setParameterSet(emptySet);
        assertFalse(button.isEnabled());
    }

    @Test
    void buttonGroupSelectsAndSendsTheButtonsValue() throws Exception {
        ParameterButtonGroup group = new ParameterButtonGroup(set, "T.c.mode");
        JRadioButton[] buttons = {new JRadioButton(), new JRadioButton(), new JRadioButton()};
        for (int i = 0; i < buttons.length; i++) {
            // Button i stands for value i, so the default b, at index 1, selects buttons[1], and
            // setting 2 selects buttons[2].
            group.add(buttons[i], v(i));
        }
        group.registerParameterListener();
        assertSoon(true, buttons[1]::isSelected);
        change("mode", v(2));
        assertSoon(true, buttons[2]::isSelected);
        onEdt(buttons[0]::doClick);
        assertSoon(v(0), () -> param("mode").getValue());

        // In a group with no parameter, a button is disabled as soon as it is added.
        ParameterButtonGroup lacking = new ParameterButtonGroup(emptySet, "T.c.mode");
        JRadioButton other = new JRadioButton();
        lacking.add(other, v(0));
        assertFalse(other.isEnabled());
    }

    @Test
    void comboBoxSendsTheSelectionAndReselectsARefusedOne() throws Exception {
        ParameterComboBox combo = new ParameterComboBox(set, "T.c.mode");
        combo.addItem(0, "a");
        combo.addItem(1, "b");
        combo.addItem(2, "c");
        // Value 5 lies outside the three-value enumeration; picking it is refused and the combo
        // returns to a, the value last sent.
        combo.addItem(5, "out of range");
        combo.registerParameterListener();
        assertSoon("b", combo::getSelectedString);
        change("mode", v(2));
        assertSoon("c", combo::getSelectedString);
        onEdt(() -> combo.setSelectedIndex(0));
        assertSoon(v(0), () -> param("mode").getValue());
        onEdt(() -> combo.setSelectedIndex(3));
        assertSoon("a", combo::getSelectedString);
        // A control made on the empty set becomes enabled once rebound to a set that has the
        // parameter.
        ParameterComboBox rebound = new ParameterComboBox(emptySet, "T.c.mode");
        assertFalse(rebound.isEnabled());
        rebound.setParameterSet(set);
        assertTrue(rebound.isEnabled());
    }

    @Test
    void sliderTakesTheRangeAndSendsItsPosition() throws Exception {
        ParameterIntSlider slider = new ParameterIntSlider(set, "T.c.level", JSlider.HORIZONTAL);
        // The slider's maximum comes from level's range restriction of 100.
        assertEquals(100, slider.getMaximum());
        assertSoon(70, slider::getValue);
        change("level", v(33));
        assertSoon(33, slider::getValue);
        onEdt(() -> slider.setValue(40));
        assertSoon(v(40), () -> param("level").getValue());
        assertFalse(new ParameterIntSlider(emptySet, "T.c.level", JSlider.HORIZONTAL).isEnabled());
    }

    @Test
    void spinnerTakesTheRangeAndSendsItsValue() throws Exception {
        ParameterIntSpinner spinner = new ParameterIntSpinner(set, "T.c.level");
        JFormattedTextField text = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        assertSoon(70, spinner::getValue);
        assertSoon("70", text::getText);
        change("level", v(33));
        assertSoon(33, spinner::getValue);
        assertSoon("33", text::getText);
        onEdt(() -> spinner.setValue(40));
        assertSoon(v(40), () -> param("level").getValue());

        assertFalse(new ParameterIntSpinner(emptySet, "T.c.level").isEnabled());
    }

    @Test
    void tableModelSendsAnEditedCellAndDropsARefusedOne() throws Exception {
        Parameter readOnly = set.getSingleParameter(new Id("T.ro.serial"));
        // A proxy whose every method throws IdStatusException, standing for a parameter that
        // cannot even be read.
        Parameter unreadable = (Parameter) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {Parameter.class}, (proxy, method, args) -> {
                throw new IdStatusException(new IdStatus[0]);
            });
        // The unreadable proxy comes first in the list, yet the assertions expect level at row 0
        // and serial at row 1, so the model must leave out a parameter it cannot read.
        ParameterTableModel model = new ParameterTableModel(List.of(unreadable, param("level"), readOnly));
        int value = ParameterTableModel.VALUE_COLUMN;
        assertEquals("70", model.getValueAt(0, value));
        change("level", v(33));
        assertSoon("33", () -> model.getValueAt(0, value));
        onEdt(() -> model.setValueAt("40", 0, value));
        assertSoon(v(40), () -> param("level").getValue());
        // 150 is out of range, so the edit is dropped and the cell shows 40 again.
        onEdt(() -> model.setValueAt("150", 0, value));
        assertSoon("40", () -> model.getValueAt(0, value));
        // Row 0, level, is editable; row 1, the read-only serial, is not.
        assertTrue(model.isCellEditable(0, value));
        assertFalse(model.isCellEditable(1, value));
    }

    @Test
    void aSetWhileTheSameParameterIsBeingSetIsAppliedAndReportedInTurn() throws Exception {
        Parameter level = param("level");
        List<String> seen = new CopyOnWriteArrayList<>();
        CompletableFuture<Void> setting = new CompletableFuture<>();
        CompletableFuture<Void> release = new CompletableFuture<>();
        // When 40 arrives, the listener completes setting and then blocks until release, so the
        // first write is still in progress while two more writes of 50 are requested.
        level.addPropertyChangeListener(e -> {
            seen.add("set " + e.getNewValue());
            if (v(40).equals(e.getNewValue())) {
                setting.complete(null);
                release.join();
            }
        });
        UpdateableParamHelper helper = UpdateableParamHelperFactory.getInstance().createHelper(set, "T.c.level");
        helper.addPropertyChangeListener(e -> seen.add("reported " + e.getNewValue()));
        CompletableFuture<ParameterException> done = new CompletableFuture<>();

        // While 40 is held inside the listener, the helper and the queue each ask for 50. After
        // release, the recorded order must be 40 set and reported, then 50 set and reported, with
        // exactly one set 50 even though 50 was requested twice.
        helper.setValue(v(40));
        setting.get(3, TimeUnit.SECONDS);
        helper.setValue(v(50));
        ParameterModifyQueue.getInstance().setValueAsync(level, v(50), (id, error) -> done.complete(error));
        release.complete(null);

        // The asynchronous callback receives null as its error when the write succeeds.
        assertNull(done.get(3, TimeUnit.SECONDS));
        assertEquals(v(50), level.getValue());
        assertEquals(List.of("set 40", "reported 40", "set 50", "reported 50"), seen);
    }

    @Test
    void queueGoesOnAfterANullValueOrAThrowingListener() throws Exception {
        ParameterModifyQueue queue = ParameterModifyQueue.getInstance();
        Parameter flag = param("flag");
        // The whole sequence must finish within five seconds, so a queue worker stuck after a
        // failure shows up as a timeout.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            // A null value fails with ParameterException; after that, a listener that throws makes
            // the next write to flag fail too, and the later write to level must still go through.
            assertThrows(ParameterException.class, () -> queue.setValueSync(flag, null));
            flag.addPropertyChangeListener(e -> {
                throw new IllegalStateException("listener failed");
            });
            assertThrows(ParameterException.class, () -> queue.setValueSync(flag, v(0)));
            queue.setValueSync(param("level"), v(40));
        });
        assertEquals(v(40), param("level").getValue());
    }

    @Test
    void roTableSplitsTheTokensFromItsStartIndex() throws Exception {
        // The last argument, 1, is the start index: of the tokens 9,1,2.5,-3,4 the cells take 1,
        // 2.5 in the first row and -3, 4 in the second, each shown with four decimals and a
        // leading space when not negative.
        ParameterROTable table = new ParameterROTable(set, "T.c.levels", 2, 2, 1);
        JTable cells = find(table, JTable.class, null);
        assertSoon(" 1.0000", () -> cells.getValueAt(0, 0));
        assertEquals(" 2.5000", cells.getValueAt(0, 1));
        assertEquals("-3.0000", cells.getValueAt(1, 0));
        change("levels", v("0,5,6,7,8"));
        assertSoon(" 8.0000", () -> cells.getValueAt(1, 1));
        assertTrue(table.isEnabled());
        // With only the tokens 1 and 2, too few remain from index 1 to fill the grid, and the
        // table is disabled.
        change("levels", v("1,2"));
        assertFalse(table.isEnabled());
        assertFalse(new ParameterROTable(emptySet, "T.c.levels", 2, 2, 1).isEnabled());
    }
}
