/*
 * Shows a titled grid of system information for one device: host name, Ethernet address, IP
 * address, system software version, remote software version and hardware revision. The Ethernet
 * address, system version and hardware revision fields are ParameterLabel controls kept in a set
 * and rebound together whenever setParameterSet runs. The IP address and host name come from two
 * parameters that this panel listens to and parses from space-separated strings. Change events are
 * passed onto the Swing thread, where both parameters are read again and parsed. Every parameter
 * id is the device id followed by a dot and the parameter name.
 */
package com.zalsalin.cinemasetup;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.device.Device;
import com.zalsalin.cinemasetup.parameter.ParameterControl;
import com.zalsalin.cinemasetup.parameter.ParameterLabel;
import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemInfoPanel extends JPanel implements PropertyChangeListener, ParameterControl
    {
    private static final Log log = LogFactory.getLog( SystemInfoPanel.class ) ;
    /**
     * Non-null only while bound to a parameter set; if binding fails, this and ipConfigParam are
     * cleared together.
     */
    private Parameter ipStatusParam ;
    private Parameter ipConfigParam ;
    private final JLabel hostNameLabel = new JLabel();
    private final JLabel ipAddressLabel = new JLabel();
    
    private String deviceId ;
    /**
     * Filled only by registerControl in the constructor; each control receives every
     * setParameterSet call made on this panel.
     */
    private Set<ParameterControl> controls = new HashSet<ParameterControl>() ;
    
    public SystemInfoPanel( ParameterSet paramSet, Device device, String deviceId )
        {
        this( device, deviceId ) ;
        setParameterSet( paramSet ) ;
        }
    
    public SystemInfoPanel( Device device, String deviceId )
        {
        // The device's version becomes the remote software version text, which never changes after
        // construction.
        this( device.getVersion(), deviceId ) ;
        }

    public SystemInfoPanel( String version, String deviceId )
        {
        super( new GridBagLayout() ) ;
        this.deviceId = deviceId ;
        
        List<Component> labels = new ArrayList<Component>();
        List<Component> fields = new ArrayList<Component>();

        CinemaBundle bundle = CinemaBundle.getInstance();
        labels.add(new JLabel(bundle.getString("Cinema_hostNameLabel")));
        fields.add(hostNameLabel);
        labels.add(new JLabel(bundle.getString("SystemInfoPanel_etherAddressLabel")));
        // With deviceId "dev1", this label is bound to "dev1.sysinfo.ethernet_address".
        fields.add(registerControl(new ParameterLabel(getId("sysinfo.ethernet_address"))));
        labels.add(new JLabel(bundle.getString("Cinema_ipAddressLabel")));
        fields.add(ipAddressLabel);
        labels.add(new JLabel(bundle.getString("SystemInfoPanel_systemSoftwareLabel")));
        fields.add(registerControl(new ParameterLabel(getId("sysinfo.version"))));
        labels.add(new JLabel(bundle.getString("SystemInfoPanel_remoteSoftwareLabel")));
        fields.add(new JLabel(version));
        labels.add(new JLabel(bundle.getString("SystemInfoPanel_hardwareRevisionLabel")));
        fields.add(registerControl(new ParameterLabel(getId("sysinfo.hardware_rev"))));

        GridBagUtilities.layoutFieldPanel(this, labels, fields);
        // Vertical glue goes in row 6, below the six label and field pairs, with weighty 1.0 so
        // that extra height collects there and the fields stay at the top.
        GridBagUtilities.constrain(
            Box.createVerticalGlue(),
            this,
            0, 6,
            1, 1,
            GridBagConstraints.VERTICAL,
            GridBagConstraints.NORTHWEST,
            0.0, 1.0,
            CinemaFrame.STANDARD_GRID_INSETS);

        setBorder(new TitledBorder(
            CinemaFrame.ETCHED_BORDER,
            bundle.getString("SystemInfoPanel_systemInfoLabel")));
        
        // Starts unbound: each registered control gets a null set and both IP parameters stay null
        // until a real set is supplied.
        setParameterSet( null ) ;
        }
        
    @Override
    public void setParameterSet(ParameterSet ps)
        {
        // Becomes true only if both IP parameters are found and the first parse runs without a
        // ParameterException.
        boolean bound = false;
        // Detaches from the previous set's parameters first, so a panel moved to another set stops
        // receiving events from the old one.
        if (ipStatusParam != null)
            ipStatusParam.removePropertyChangeListener(this);
        if (ipConfigParam != null)
            ipConfigParam.removePropertyChangeListener(this);
    
        if (ps != null)
        	{
            try
                {
                ipStatusParam = ps.getSingleParameter(new Id(getId("state.ip_status")));
                // Registers this panel and returns the current value in one call; that value feeds
                // the first parse below.
                IdInfoValue ipStatus = ipStatusParam.addPropertyChangeListenerAndGet(this);
    
                ipConfigParam = ps.getSingleParameter(new Id(getId("sys.ip_setting")));
                IdInfoValue ipConfig = ipConfigParam.addPropertyChangeListenerAndGet(this);
    
                parseIpSetting(ipStatus.getInfoValue().getValue(), ipConfig.getInfoValue().getValue());
                bound = true;
                }
            catch (ParameterException e)
                {
                log.error("Unable to get IP config params", e);
                }
            }
        
        for (ParameterControl control : controls)
            {
            // Controls are rebound even when the IP lookup failed or ps is null.
            control.setParameterSet( ps ) ;
            }
        
        // On failure, removes the listener that the status lookup may already have added and
        // clears both references, so propertyChange returns early.
        if (!bound)
            {
            if (ipStatusParam != null)
                ipStatusParam.removePropertyChangeListener(this);
            ipStatusParam = null;
            ipConfigParam = null;
            }
        }
    
    private <T extends ParameterControl> T registerControl( T control )
        {
        controls.add( control ) ;
        return control ;
        }

    private void parseIpSetting(Value ipStatus, Value ipSetting)
    {
        String ipStatusStr = ipStatus.stringValue();
        String ipSettingStr = ipSetting.stringValue();
        String[] parts = ipStatusStr.split(" ");
        //first section is the address
        if (parts.length < 3)
        {
            log.error("Malformed ip status: " + ipStatusStr);
        }
        else
        {
            ipAddressLabel.setText(parts[0]);
        }
        // At least five tokens are required; for "a b c d cinema1", index 4 gives the host name
        // "cinema1".
        parts = ipSettingStr.split(" ");
        //fifth section is the host name
        if (parts.length < 5)
        {
            log.error("Malformed ip setting: " + ipSettingStr);
        }
        else
        {
            hostNameLabel.setText(parts[4]);
        }
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // We need to get onto the Swing thread to update the GUI components.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Checked when the task runs rather than when the event arrives, so events still
                // queued after unbinding are ignored.
                if (ipStatusParam == null || ipConfigParam == null)
                    return;
                try
                    {
                    // Both values are read fresh rather than taken from the event, so either
                    // parameter's change refreshes both labels.
                    Value ipStatus = ipStatusParam.getValue();
                    Value ipSetting = ipConfigParam.getValue();
        
                    parseIpSetting(ipStatus, ipSetting);
                    }
                catch (IdStatusException e)
                    {
                    log.error( "Error getting IP setting values", e ) ;
                    }
                }
          });
    }


    private String getId( String paramId )
        {
        return deviceId + '.' + paramId ;
        }
    }
