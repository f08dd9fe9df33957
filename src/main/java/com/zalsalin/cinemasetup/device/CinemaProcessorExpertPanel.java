package com.zalsalin.cinemasetup.device;

import com.zalsalin.cinemasetup.ExpertViewPanel;
import com.zalsalin.cinemasetup.parameter.ParameterTableModel;
import com.zalsalin.cinemasetup.parameter.TrackingParameterSet;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The expert view: a table of the parameters that the other panels did not request.
 * Writable values are edited in the table.
 */
public class CinemaProcessorExpertPanel extends JPanel implements ExpertViewPanel {

    private static final Log log = LogFactory.getLog(CinemaProcessorExpertPanel.class);

    private String password = "";

    /**
     * @param parameterSet the set the other panels have already requested their parameters from
     * @param passwordId id of the parameter holding the expert view password
     */
    public CinemaProcessorExpertPanel(TrackingParameterSet parameterSet, String passwordId) {
        super(new BorderLayout());
        List<Parameter> parameters = new ArrayList<Parameter>();
        try {
            password = parameterSet.getSingleParameter(new Id(passwordId)).getValue().stringValue();
            Map<String, Id> sortedIds = new TreeMap<String, Id>();
            for (Id id : parameterSet.getUnrequestedIds()) {
                sortedIds.put(id.toString(), id);
            }
            for (Id id : sortedIds.values()) {
                parameters.add(parameterSet.getSingleParameter(id));
            }
        } catch (ParameterException e) {
            log.error("Unable to get the expert view parameters", e);
        }

        JTable table = new JTable(new ParameterTableModel(parameters));
        table.setDefaultRenderer(Object.class, new ParameterTableModel.ParameterCellRenderer());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    @Override
    public boolean isPasswordProtected() {
        return password.length() > 0;
    }

    @Override
    public boolean matchPassword(String password) {
        return this.password.equals(password);
    }
}
