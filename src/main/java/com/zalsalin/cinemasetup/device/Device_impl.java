package com.zalsalin.cinemasetup.device;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.app.FileChooserHelper;
import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.parameter.CachingMode;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterRecord;
import com.zalsalin.parameter.StatusCodeSet;
import com.zalsalin.parameter.XmlEncodingRecordSet;
import com.zalsalin.parameter.exception.IdParameterStatusException;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.InternalParameterRecordSetException;
import com.zalsalin.parameter.exception.NotADirectoryException;
import com.zalsalin.parameter.exception.ParameterNotFoundException;
import com.zalsalin.tecs.HostDownListener;
import com.zalsalin.tecs.TecsClient;
import com.zalsalin.tecs.exception.HostNotRespondingException;
import com.zalsalin.tecs.exception.InternalConnectorException;
import com.zalsalin.util.DurationFactory;
import com.zalsalin.util.TimeUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GENERIC device from which all actual device impls must derive.
 */
public abstract class Device_impl implements Device
{   
    /** The USB product id for this device type */
    @Deprecated
    protected short m_usbID;
	
	/**
	 * Null until connect() runs and again after disconnect() or exit(). While it is null,
	 * readSettings and writeSettings return false without touching the directory.
	 */
	protected TecsClient m_tecsClient = null;
	
	/** The user interface for clients to interact with the device */
	protected DeviceUI m_deviceUI;
	
	/**
	 * USB ids accepted in addition to m_usbID. Subclasses fill this through addValidUsbDeviceId.
	 */
	private Set<Short> validUsbIds = new HashSet<Short>();
	
    /** commons logger */
    private static final Log log = LogFactory.getLog(Device_impl.class);

    /** by default, a device is not supporting disconnected UI */
    @Override
	public boolean isDisconnectedUiSupported() {
    	// Subclasses whose UI can be shown without a connection override this to return true.
    	return false;
    }
    @Override
	public boolean isUiReusable() {
    	// When false, exit() drops m_deviceUI so the next session builds a new UI.
    	return false;
    }
    
	@Override
	public String getFileExtension() {
		return FileChooserHelper.DEFAULT_SETTINGS_FILE_EXTENSION;
	}
	
	@Override
	public String getFileExtensionDescription() {
		return FileChooserHelper.DEFAULT_SETTINGS_FILE_EXTENSION_DESC;
	}
	
	@Override
	public String getDeviceSoftwareUpdateMessage() {
		return DEFAULT_UPGRADE_MESSAGE;
	}
	private static final String DEFAULT_UPGRADE_MESSAGE =
		    CinemaBundle.getInstance().getString("DeviceImpl_defaultUpgradeMsg");
	
	/**
     * Reads configuration settings from the specified directory.
     * @param directory directory containing settings files
     * @return true if successfully implemented, false otherwise
     */
	@SuppressWarnings("resource")
	@Override
    public boolean readSettings(File directory) {
		boolean success = false;
		// With no connection there is no parameter set to apply the stored records to, so the read
		// counts as failed.
		if (m_tecsClient == null) return success;
		try {
			XmlEncodingRecordSet xmlRecordSet = new XmlEncodingRecordSet(1, directory);
			// The id "*" asks the record set for every record stored in the directory.
			ParameterRecord[] parameterRecords = xmlRecordSet.getRecords(new Id("*"));
			Parameter[] parameters = new Parameter[parameterRecords.length];
			for(int i=0; i<parameterRecords.length;i++){
				try{
					// A stored record whose id the connected device does not know is logged and
					// skipped. The remaining records are still applied.
					parameters[i]=m_tecsClient.getParameterSet().getSingleParameter(parameterRecords[i].getId());
					if(parameters[i].isWriteable() && parameters[i].getValue() != parameterRecords[i].getValue())
						parameters[i].setValue(parameterRecords[i].getValue());
				}
				catch(ParameterNotFoundException e){
					log.error(e);
				}	
			}
			// Set only when no record-set or id exception escaped. Records skipped for
			// ParameterNotFoundException do not clear it.
			success = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NotADirectoryException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IdStatusException e) {
			e.printStackTrace();
		} catch (IdParameterStatusException e) {
			e.printStackTrace();
		}
		return success;
    }
	
	
    /**
     * Writes out configuration settings into specified directory
     * @param directory directory to store settings files
     * @return true if successfully implemented, false otherwise
     */
    @SuppressWarnings("resource")
	@Override
    public boolean writeSettings(File directory){
    	boolean success = false;
    	if (m_tecsClient == null) return success;
    	Id[] ids = new Id[1];
    	// The id "*" selects every parameter of the connected device, so all of them are written
    	// out.
    	ids[0] = new Id("*");
    	try {
			XmlEncodingRecordSet xmlRecordSet = new XmlEncodingRecordSet(1, directory);
			Parameter[] parameters = m_tecsClient.getParameterSet().getParameter(ids);
			ParameterRecord[] parameterRecords = new ParameterRecord[parameters.length];
			for( int i = 0; i < parameters.length; i++ ){
				parameterRecords[i] = new ParameterRecord(parameters[i].getId(), parameters[i].getInfo(), parameters[i].getValue(), 1, 0L);
				xmlRecordSet.put(parameterRecords[i]);
			}
			success = true;
		} catch (IdParameterStatusException e) {
			e.printStackTrace();
		} catch (IdStatusException e) {
			e.printStackTrace();
		} catch (NotADirectoryException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InternalParameterRecordSetException e) {
			e.printStackTrace();
		}
    	return success;
    }
	
	@Override
	public synchronized void connect(Connection connection) 
			throws InternalConnectorException, HostNotRespondingException {
	    // The client uses a 120 second duration and the caching mode from
	    // getParameterCachingMode(), which subclasses may override.
	    m_tecsClient = new TecsClient(
	        connection.getClientResourceBundle(),
	        connection.getHostResourceBundle(),
	        connection.getConnector(), 
	        DurationFactory.create(120L, TimeUnit.SECOND),
	        getParameterCachingMode(),
	        StatusCodeSet.EMPTY);
	    // A host-down notice disconnects the whole frame, requested asynchronously from inside the
	    // client's callback.
	    m_tecsClient.addHostDownListener(new HostDownListener()
	    {
	        @Override
	        public void hostDown(String hostAddress)
	        {
	            CinemaFrame.getInstance().disconnectAsync(false, false);
	        }
	    });
	}

	/**
	 * Gets the desired parameter caching mode for checking parameters. 
	 */
	protected CachingMode getParameterCachingMode()
	{
		// By default every parameter is cached. Subclasses override this to choose another mode
		// before connect() builds the client.
		return CachingMode.CACHE_ALL;
	}
	
	@Override
	public void disconnect(){
		if (m_tecsClient != null) {
            m_tecsClient.close();
            // Cleared so later settings calls return false and a second disconnect() does nothing.
            m_tecsClient = null;
        }
	}
	
	@Override
	public boolean isUsbIdValid(short deviceId){
		// The single m_usbID still counts as valid alongside the ids added through
		// addValidUsbDeviceId.
		return (validUsbIds.contains(deviceId) || (deviceId == m_usbID));
	}
	
	protected void addValidUsbDeviceId(short deviceId){
		validUsbIds.add(deviceId);
	}

	/** exits the current device session */
    @Override
    public void exit() {
        if (m_tecsClient != null) {
            m_tecsClient.exit(null);
            m_tecsClient = null;
        }
        // A reusable UI is kept for the next session; otherwise it is dropped.
        if (!isUiReusable()) {
        	// if the UI doesn't support reusability then we should trash it
        	m_deviceUI = null;
        }
    }
}
