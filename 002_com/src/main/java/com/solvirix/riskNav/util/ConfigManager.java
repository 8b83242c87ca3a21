package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.PropertiesUtils;
import com.ib.jolt.util.SingletonSupplier;
import com.ib.jolt.util.Strings;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavVersion;
import com.solvirix.riskNav.model.ContractSensitivityMap;
import com.solvirix.riskNav.model.ContractStateStore;
import com.solvirix.riskNav.model.ContractStore;
import com.solvirix.riskNav.model.IndustryGroupItem;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.SensitivitySaveListener;
import com.solvirix.riskNav.model.olap.TraderPersonality;
import com.solvirix.riskNav.mondrian.PercentMemberFormatter;
import com.solvirix.riskNav.mondrian.SchemaProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import riskenv.Directory;
import riskenv.IaAdapterIf;

import riskfeed.api.IndustryGroup;

/**
 * Manages storage of profile-specific and global configurations.<br>
 * Manages caching and saving<br>
 * Removes stored profile configs whose last open time is older than 30 days.
 */
public class ConfigManager implements Destroyable
{
	public static final SingletonSupplier<ConfigManager> instance = new ConfigManagerSupplier();
	public static final SingletonSupplier<ConfigManager> INSTANCE = instance;
	
	private static final String TRADER_PERSONALITY_KEY = "trader.personality";
	private static final String BETA_REGISTRY_KEY = "BETA_REGISTRY";
	private static final String MULTIPLIER_REGISTRY_KEY = "MULTIPLIER_REGISTRY";
	static final String VERSION_KEY = "rn.ver";
	public static final String CHANGED_KEY = "CHANGED";

	/**
	 * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which needs long
	 * arithmetic because it is larger than Integer.MAX_VALUE.
	 */
	private static final long THIRTY_DAYS_MS = 30L * 24L * 60L * 60L * 1000L;
	
	
	/** Global objects survive session, keeps pointer over persisted instance of service */
	private Properties globalSettings = null;
	private ContractStore betaRegistry = null;
	private ContractSensitivityMap multiplierRegistry = null;

	/**
	 * Profile properties survive session, from persisted properties
	 * These local properties are loaded once. When profile edited, they propagate to the cache
	 * - keys are portfolio names (string) and values are property String in XML format
	 */
	private Properties localSettings = null;
	/**
	 * Report caption properties survive session, from persisted properties
	 * - keys are portfolio names (string) and values are property String in XML format
	 */
	private Properties reportSettings = null;

	/**
	 * Local instant settings cache
	 * - keys are portfolio names (string) and values are properties
	 */
	private Map<String, Properties> localProfiles = Collections.synchronizedMap(new HashMap<String, Properties>());
	private final String version;
	private final boolean profileEmpty;

	/**
	 * Report caption instant settings cache
	 * - keys are portfolio names (string) and values are properties
	 */
	private Map<String, Properties> reportProfiles = Collections.synchronizedMap(new HashMap<String, Properties>());
	
	/** True if unsaved changes exist */
	private boolean globalDirty = false;
	private boolean localDirty = false;
	private boolean reportDirty = false;
	/** True once the manager has been destroyed */
	private boolean destroyed;
	/** False while the settings are not to be written (see setEnabled) */
	private boolean enabled = true;
	
	public ConfigManager()
	{
		globalDirty = false;
		localDirty = false;
		reportDirty = false;
		String portString = loadGlobalConfigXml();
		globalSettings = PropertiesUtils.xmlToProps(portString);
		// A non-empty stored string that parses to no properties is treated as corrupt, and the
		// persisted global config is wiped. enforceVirtualTradeAllowed runs only when the parse
		// succeeded or nothing was stored.
		if (globalSettings.isEmpty() && portString != null && portString.length() > 0)
		{
			LogWriter.Warn(this, "invalid global config format", portString.length());
			saveGlobalConfigXml(null);
		}
		else
		{
			enforceVirtualTradeAllowed(globalSettings);
		}
		
		// load local portfolio settings
        String localString = loadLocalConfigXml();
        localSettings = PropertiesUtils.xmlToProps(localString);
        if(localSettings.isEmpty() && localString != null && localString.length() > 0)
        {
            LogWriter.Warn(this, "invalid local config format", localString.length());
            saveLocalConfigXml(null);
        }
        String profileString = loadProfileConfigXml();
        // profileString is used without a null check here, so this relies on loadProfileConfigXml
        // never returning null.
        int profileLength = profileString.length();
        profileString = trimConfig(profileString);
        // If trimming shortened the text, the shorter form is written back at once, so the next
        // start does not trim it again.
        if(profileLength != profileString.length())
        {
        	saveProfileConfigXml(profileString);
        }
        
        // Report configs of 5,000,000 characters or more, measured after trimming, are dropped and
        // the stored copy is reset to empty.
        if(profileString.length() > 4_999_999)
        {
        	LogWriter.Error(this, "Illegal profile config! Restoring defaults... ", profileString.length());
        	profileString = "";
        	saveProfileConfigXml(profileString);
        }
        else
        {
        	LogWriter.Info(this, "Loaded profile config: ", profileString == null ? "NULL" : profileString.length());
        }
        
		// load report portfolio configuration
        reportSettings = PropertiesUtils.xmlToProps(profileString);
        // Same corruption rule as for the global config. A non-empty string that parses to nothing
        // marks the profile as empty and clears the stored report config.
        if(reportSettings.isEmpty() && profileString != null && !profileString.isEmpty())
        {
        	profileEmpty = true;
        	saveProfileConfigXml(null);
        } else
        {
        	profileEmpty = profileString.isEmpty();
        }
		// The version is read before removeStaleProfiles runs, so it holds the version that was
		// stored last time. saveSettings then replaces VERSION_KEY with the running version, but
		// getVersion still returns the stored one.
		version = globalSettings.getProperty(VERSION_KEY);
		// Clean up stale instance settings.
		removeStaleProfiles();

		PercentMemberFormatter.restore(globalSettings.getProperty("percent"));
		
		LogWriter.Info(this, "initialized RiskNav config man.", version);
	}
	
	/**
	 * Moves the VIRTUAL TRADE setting to the global config once,
	 * unless the user has already changed it.
	 */
	private static void enforceVirtualTradeAllowed(Properties settings)
	{
		// A missing value becomes the string "null", which parses to false. Only a value equal to
		// "true", ignoring case, skips the IA call.
		boolean allowVirtualTradeUserChanged = Boolean.TRUE.equals(Boolean.valueOf(settings.get("allowVirtualTradeUserChanged") + ""));
		if (!allowVirtualTradeUserChanged)
		{
			// When the Directory is not running, nothing is written and the setting is left as it
			// is.
			boolean running = Directory.getInstance().isRunning();
			if (!running)
				return;

			IaAdapterIf iai = Directory.getInstance().getIaAdapter();
			if (iai != null)
				iai.saveMessageDefaultToGlobalConfig(RiskNavConstants.Messages.ALLOW_VIRTUAL_TRADE.getMessageId(), Boolean.TRUE);
			else
				LogWriter.Warn(ConfigManager.class, "Missing IA!");
		}
	}
	
	/** Pads each dot-separated token of the input with leading 0s to three
	 * characters and joins them. A null input gives an empty string. */
	public static String normalizeVersion(String ver)
	{
		// Example: "1.2.10" becomes "001002010". Tokens of three or more characters are kept as
		// they are. The results compare correctly as strings only when both versions have the same
		// number of tokens.
		String out = "";
		if(ver != null)
		{
			String[] tokens = ver.split("\\.");
			StringBuilder sb = new StringBuilder();
			for(String token : tokens)
			{
				int pad = 3 - token.length();
				while(pad-- > 0)
					sb.append(0);
				sb.append(token);
			}
			out = sb.toString();
		}
		return out;
		
	}

	@Override
	public synchronized void destroy()
	{
		// Every synchronized accessor checks this flag first, because globalSettings and
		// reportSettings are nulled below and would otherwise throw.
		destroyed = true;
		globalSettings.clear();
		globalSettings = null;
		localProfiles.clear();
		localProfiles = null;
		reportSettings.clear();
		reportSettings = null;
	}
	
	public boolean isProfileEmpty() { return profileEmpty; }

	public String getVersion() { return version; }

	/** True while the manager holds its settings (not destroyed): a window then takes the stored personality rather than asking. */
	public boolean isEmpty() { return !destroyed; }

	/** The settings store of a window's tab (its portfolio profile). */
	public RiskNavSettings forTab(String tabName) { return getPortfolioStore(tabName); }
	
	/**
	 * Returns a portfolio store for the given portfolio.
	 */
	public RiskNavSettings getPortfolioStore(String portfolioName)
	{
		return new UserSettingsStore(this, portfolioName);
	}
	
	/**
	 * Returns config properties based on profileName. if the profileName is not
	 * found, it tries to return 'My Portfolio' properties. if properties are
	 * empty then returns an empty instance of Properties.
	 */
	public synchronized Properties getLocalProfile(String profileName)
	{
		if (destroyed)
			return new Properties();
		
		// check if profile name exists in instance map, if the map doesn't contain the entry then
		// try to pull it from local settings.
		Properties profile = localProfiles.get(profileName);

		// The result is cached under the requested name even when it is an empty fallback, so
		// later calls return the same instance. Edits to it are persisted only when it carries
		// CHANGED_KEY.
		if (profile == null)
		{
			// load portfolio (instant) profile
			String newPortString = localSettings.getProperty(profileName);
			// if the profile doesn't exist try to fall back to the default profile
			
			boolean first = false;
			if (newPortString == null)
			{
				// Flushes pending edits into localSettings first, so that the "My Portfolio"
				// fallback is read with its latest changes.
				saveAll();
				first = true;
				newPortString = localSettings.getProperty("My Portfolio");
			}
			
			// avoid null exception.
			if (newPortString != null && newPortString.length() > 0)
			{
				try
				{
					profile = PropertiesUtils.xmlToProps(newPortString);
					
					// These keys are specific to one portfolio. They are removed only when a new
					// portfolio is seeded from "My Portfolio", never when a profile is loaded
					// under its own name.
					if (first)
					{
						// Drop settings that should not be carried over from the fallback profile
						profile.remove("global.downloading");
						profile.remove("column.hedge.real");
						profile.remove("column.hedge.whatif");
						profile.remove("column.includepos");
						profile.remove("column.trade");
						profile.remove("local.alarms");
					}
				}
				catch (Exception e)
				{
					// drop the unreadable entry
					localSettings.remove(profileName);
				}
			}
			
			// always hand out an instance
			if (profile == null)
			{
				profile = new Properties();
			}
			localProfiles.put(profileName, profile);
		}
		
		return profile;
	}
	
	/**
	 * Returns dashboard/report portfolio properties or
	 * a new empty instance.
	 */
	public synchronized Properties getReportProfile(String profileName)
	{
		if (destroyed)
			return new Properties();
		
		// check if profile name exists in instance map
		Properties instant = reportProfiles.get(profileName);
		if (instant == null)
		{
			// load dashboard profile
			String newDash = reportSettings.getProperty(profileName);
			// avoid null exception.
			if (newDash == null)
			{
				// if the profile doesn't exist try to fall back to the default profile
				saveAll();
				newDash = reportSettings.getProperty("My Portfolio");
			}
			if (newDash != null && newDash.length() > 0)
			{
				try
				{
					instant = PropertiesUtils.xmlToProps(newDash);
				}
				catch (Exception e)
				{
					// drop the unreadable entry
					reportSettings.remove(profileName);
				}
			}
			
			// always hand out an instance
			if (instant == null)
				instant = new Properties();
			reportProfiles.put(profileName, instant);
		}
		return instant;
	}

	/**
	 * Copy all properties from <i>source</i> profile to under new name, <i>destination</i>.
	 *
	 * @param source The portfolio name to copy.
	 * @param destination The new portfolio name.
	 */
	protected synchronized void copyProfile(String source, String destination)
	{
		if (destroyed)
			return;
		
		// Only profiles already in the in-memory caches are copied. A portfolio that was never
		// opened this session gets no copy.
		Properties instant = localProfiles.get(source);
		if (instant != null)
		{
			instant = copyWithReplacement(instant, source, destination);
			localProfiles.put(destination, instant);
			localSettings.put(destination, PropertiesUtils.propsToXml(instant, destination));
		}
		
		instant = reportProfiles.get(source);
		if (instant != null)
		{
			instant = copyWithReplacement(instant, source, destination);
			reportProfiles.put(destination, instant);
			reportSettings.put(destination, PropertiesUtils.propsToXml(instant, destination));
		}
		
		localDirty = true;
		reportDirty = true;
		saveAll();
	}
	
	private static Properties copyWithReplacement(Properties source, String sourceName, String destinationName)
	{
		Properties destination = new Properties();
		// Every value containing the source name has it replaced literally. Example: copying
		// "Alpha" to "Beta" turns "Alpha view" into "Beta view", and a short source name can also
		// match inside unrelated text.
		source.forEach((k, v) -> replaceInEntry(destination, sourceName, destinationName, k, v));
		return destination;
	}
	
	private synchronized void removeStaleProfiles()
	{
		if (destroyed)
			return;
		
		long THRESHOLD_MS = System.currentTimeMillis() - THIRTY_DAYS_MS;
		
		// Clean up stale instances.
		Enumeration<?> keys = localSettings.propertyNames();
		while (keys.hasMoreElements())
		{
			// "My Portfolio" is never removed here, because it is the fallback for every unknown
			// profile.
			String name = (String)keys.nextElement();
			
			if ("My Portfolio".equals(name))
			{
				continue;
			}
			String local = localSettings.getProperty(name);
			Properties instant = PropertiesUtils.xmlToProps(local);
			
			if (instant.isEmpty())
			{
				localSettings.remove(name);
				reportSettings.remove(name);
				continue;
			}
			
			try
			{
				String lastOpen = instant.getProperty("last.open");
				// A missing "last.open" reaches parseLong as null and throws
				// NumberFormatException. Such entries are logged and left in place.
				long instantTime = Long.parseLong(lastOpen);
				if (instantTime < THRESHOLD_MS)
				{	// stale timestamp
					LogWriter.Warn(this, "Remove old configuration", name);
					localSettings.remove(name);
					reportSettings.remove(name);
					localDirty = true;
					reportDirty = true;
				}
			}
			catch (NumberFormatException e)
			{
				LogWriter.Warn(this, "Unknown config time, remove configuration", name);
			}
		}
		
		// Passing false means global settings are not written here, even though the version may
		// have been marked dirty.
		saveSettings(false);
	}

	/** 
	 * Saves all local profiles to persist instances.
	 */
	public synchronized void saveAll()
	{
		saveSettings(true);
	}

	/** Turns the writing of the settings on or off; while off, saves write nothing. */
	public synchronized void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** Saves all profiles and the global settings, as {@link #saveAll()}. */
	public void save()
	{
		saveAll();
	}

	/** Saves all profiles and the global settings, as {@link #saveAll()}. */
	public void scrape()
	{
		saveAll();
	}

	/** The host's scrape of a window's settings: saves them, as {@link #scrape()}. */
	public void getPositions()
	{
		scrape();
	}
	
	/**
	 * Saves changed local and report profiles. Global settings are saved only if
	 * <i>saveAllProfiles</i> is true and they changed.
	 * @param saveAllProfiles true if the global settings should be saved as well.
	 */
	private synchronized void saveSettings(boolean saveAllProfiles)
	{
		if (destroyed || !enabled)
			return;
		
		// Any save under a different running version stamps the current version into the global
		// settings and marks them dirty.
		if (!Objects.equals(RiskNavVersion.getVersion(), this.version)) {
			setGlobalProperty(VERSION_KEY, RiskNavVersion.getVersion());
		}
		
		// The first save creates both registries from the global XML if they do not exist yet.
		if (saveAllProfiles && (globalDirty || getContractStore().isModified() || getMultiplierRegistry().isDirty()))
		{
			setGlobalProperty(BETA_REGISTRY_KEY, getContractStore().toXml());
			setGlobalProperty(MULTIPLIER_REGISTRY_KEY, getMultiplierRegistry().toXml());
			
             saveGlobalConfigXml(PropertiesUtils.propsToXml(globalSettings, "Risk Navigator Global Settings"));
             globalDirty = false;
         }
		
         for (Map.Entry<String, Properties> entry : localProfiles.entrySet())
         {
             final String port = entry.getKey();
             // OSA portfolios are never persisted. Their cached profiles stay in memory only.
             if (OsaType.isOsaPortfolioName(port))
             {   // Skip OSA entries in save.
                 continue;
             }

             final Properties currentProfile = entry.getValue();
             // CHANGED_KEY is the dirty marker. It is removed before serializing, so it is never
             // stored, and a profile is rewritten only when the marker was present.
             final boolean profileChanged = currentProfile.remove(CHANGED_KEY) != null;
             if (profileChanged)
             {
                 localSettings.put(port, PropertiesUtils.propsToXml(currentProfile, port));
                 localDirty = true;
             }			
         }
         
         if(localDirty)
         {
             localDirty = false;
             saveLocalConfigXml(PropertiesUtils.propsToXml(localSettings, "Risk Navigator Local Settings - all profiles"));
         }
         
         for (Map.Entry<String, Properties> entry : reportProfiles.entrySet())
         {
             final String port = entry.getKey();
             if (OsaType.isOsaPortfolioName(port))
             {   // Skip OSA entries in save.
                 continue;
             }

             final Properties currentProfile = entry.getValue();
             final boolean profileChanged = currentProfile.remove("CHANGED") != null;
             if (profileChanged)
             {
            	 reportSettings.put(port, PropertiesUtils.propsToXml(currentProfile, port));
                 reportDirty = true;
             }
         }
         
         if(reportDirty)
         {
        	 reportDirty = false;
        	 saveProfileConfigXml(PropertiesUtils.propsToXml(reportSettings, "Risk Navigator Report Settings - all profiles"));
         }
	}
	
	/**
	 * Clears the report caches and the persisted report config.
	 */
	public synchronized void clearCaches()
	{
		if (destroyed)
			return;
		// Only the report side is cleared. Local profiles and global settings stay as they are.
		reportSettings.clear();
		reportProfiles.clear();
		reportDirty = false;
		saveProfileConfigXml(null);
	}
	
	/**
	 * Clears all contents of persisted instance config
	 */
	public synchronized void resetAll()
	{
		globalSettings.clear();
		localSettings.clear();
		reportSettings.clear();
		localProfiles.clear();
		reportProfiles.clear();
		
		globalDirty = false;
		localDirty = false;
		reportDirty = false;
		
		saveGlobalConfigXml(null);
		saveLocalConfigXml(null);
		saveProfileConfigXml(null);
	}
	
	/**
	 * Replaces all stored profiles with the settings of <i>profileName</i>,
	 * stored as 'My Portfolio'.
	 */
	public synchronized void resetPortfolio(String profileName)
	{
		if (destroyed)
			return;
		// Both profiles are fetched before the maps are cleared, since either call may trigger
		// saveAll and read the caches.
		Properties local = getLocalProfile(profileName);
		Properties report = getReportProfile(profileName);
		// The marker is removed so it is not written into the new "My Portfolio" entry.
		local.remove(CHANGED_KEY);
		report.remove(CHANGED_KEY);
		localSettings.clear();
		reportSettings.clear();
		localProfiles.clear();
		reportProfiles.clear();
		localSettings.put("My Portfolio", PropertiesUtils.propsToXml(local, "My Portfolio"));
		reportSettings.put("My Portfolio", PropertiesUtils.propsToXml(report, "My Portfolio"));
		saveLocalConfigXml(PropertiesUtils.propsToXml(localSettings, "RiskNav - Local - All pfs"));
		saveProfileConfigXml(PropertiesUtils.propsToXml(reportSettings, "RiskNav - Profile - All pfs"));
	}

	public synchronized boolean setGlobalProperty(String globalKey, String value)
	{
		if (destroyed)
			return false;
		
		globalSettings.setProperty(globalKey, value);
		globalDirty = true;
		return true;
	}

	public synchronized String getGlobalProperty(String globalKey)
	{
		if (destroyed)
			return null;
		
		return globalSettings.getProperty(globalKey);
	}
	
	public synchronized boolean hasGlobalProperty(String globalKey)
	{
		return destroyed ? false : globalSettings.containsKey(globalKey);
	}
	
	public synchronized boolean getGlobalBoolean(String globalKey, boolean defaultVal)
	{
		String strval = getGlobalProperty(globalKey);
		return strval != null ? Boolean.parseBoolean(strval) : defaultVal;
	}

	public boolean getBoolean(String globalKey, boolean defaultVal)
	{
		return getGlobalBoolean(globalKey, defaultVal);
	}
	
	public synchronized ContractStore getContractStore()
	{
		if (betaRegistry == null)
			betaRegistry = ContractStateStore.fromXml(getGlobalProperty(BETA_REGISTRY_KEY));
		return betaRegistry;
	}

	public synchronized ContractSensitivityMap getMultiplierRegistry()
	{
		if (multiplierRegistry == null)
		{
			multiplierRegistry = ContractSensitivityMap.fromXml(getGlobalProperty(MULTIPLIER_REGISTRY_KEY));
			// The listener is attached only once, when the map is first created from XML.
			multiplierRegistry.addActionListener(new SensitivitySaveListener());
		}
		return multiplierRegistry;
	}
	/**
	 * Stores the percent format and caption settings in the global settings.
	 */
	public void storeCaptions()
	{
		// The captions are gathered outside the lock. Only the writes to globalSettings are
		// synchronized.
		final String pct = PercentMemberFormatter.serialize();
		final String price = SchemaProcessor.getCaption("CAPTION_PRICE_CHANGE");
		final String volatility = SchemaProcessor.getCaption("CAPTION_VOLATILITY_CHANGE");
		synchronized (this)
		{
			if (!destroyed)
			{
				globalSettings.setProperty("percent", pct);
				globalSettings.setProperty("price.caption", price);
				globalSettings.setProperty("volatility.caption", volatility);
				globalDirty = true;
			}
		}
	}
	
	/**
	 * Add one industry group to the list
	 */
	public void addIndustryGroup(IndustryGroupItem itemToAdd){
		
		Properties props = getIndustryGroupProps();
		String contractIDStr = itemToAdd.getClearing().getContractId().toString();
		
		List<IndustryGroup> groups = xmlToIndustryGroups(props.getProperty(contractIDStr));
		if (groups == null)
		{
			groups = new ArrayList<>();
		}
		
		// No duplicate check is made, so the same group can be stored twice for one contract.
		groups.add(itemToAdd.getIndustryGroup());
		props.setProperty(contractIDStr, industryGroupsToXml(groups));
		
		saveIndustryGroups(props);
		
	}
	
	/**
	 * Get the list of user assigned groups for the given product
	 * @param contractID for which we want industry groups
	 * @return a list of IndustryGroup - or null if there were none
	 */
	public List<IndustryGroup> getIndustryGroups(ContractID contractID){
		// Returns null, not an empty list, when the contract has no stored entry.
		return xmlToIndustryGroups(getIndustryGroupProps().getProperty(contractID.toString()));
	}
	
	
	/**
	 * Removes one industry group - that one also determines the product (clearing contract id)
	 */
	public void removeIndustryGroup(IndustryGroupItem itemToRemove){
		if (itemToRemove == null)
			return;
		
		Properties props = getIndustryGroupProps();
		String contractIDStr = itemToRemove.getClearing().getContractId().toString();
		
		List<IndustryGroup> groups = xmlToIndustryGroups(props.getProperty(contractIDStr));
		if (groups == null)
		{
			groups = new ArrayList<>();
		}
		
		int index = -1;
		for (int i = 0, n = groups.size(); i < n; i++)
		{
			IndustryGroup	group	= groups.get(i);
			
			if (RiskNavUtil.sameIndustryGroup(itemToRemove.getIndustryGroup(), group))
			{
				index = i;
				break;
			}
		}

		if (index > -1)
		{
			// Only the first matching group is removed. If the list becomes empty, an empty list
			// stays stored under the contract key.
			groups.remove(index);
			props.setProperty(contractIDStr, industryGroupsToXml(groups));
			
			saveIndustryGroups(props);
		}
		
	}
	

	/**
	 * Convenience method to remove all industry groups in one go
	 */
	public void clearIndustryGroups(){
		Properties props = getIndustryGroupProps();
		props.clear();
		saveIndustryGroups(props);
	}
	
	/**
	 * Removes all industry group information for a contract
	 */
	public void removeIndustryGroups(ContractID contractID)
	{
		Properties props = getIndustryGroupProps();
		props.remove(contractID.toString());
		saveIndustryGroups(props);
	}
	

	public Map<ContractID, List<IndustryGroup>> getIndustryGroups(){
		return getAllIndustryGroups();
	}

	/**
	 * Reads the assigned industry groups for each stored contract.
	 * @return a map with loaded values
	 */
	public Map<ContractID, List<IndustryGroup>> getAllIndustryGroups(){
		Properties props = getIndustryGroupProps();
		Map<ContractID, List<IndustryGroup>> retVal = new HashMap<>();
		
		for (Map.Entry<Object, Object> entry : props.entrySet())
		{
			String k = entry.getKey().toString();
			String v = entry.getValue().toString();
			
			// Keys must be integer contract ids. Any other key throws NumberFormatException out of
			// this method.
			ContractID conid = new ContractID(Integer.parseInt(k));
			List<IndustryGroup> groups = xmlToIndustryGroups(v);
			retVal.put(conid, groups);
		}
		
		return retVal;
	}
	
	/**
	 * Saves all e's the user removed industry assignments from.<br>
	 * The list will overwrite all previously saved values.
	 */
	public void setRemovedStandardEs(Set<ContractID> excludedStandardEs){
		StringBuilder sb = new StringBuilder();
		/**
		 * Set to the current list
		 */
		for (ContractID  conId: excludedStandardEs)
		{
			// Example: ids 123 and 456 become "123;456". An empty set stores "".
			sb.append(conId.toString()).append(";");
		}
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		
		// setGlobalProperty returns false after destroy, so in that case this assignment also
		// clears globalDirty.
		globalDirty = setGlobalProperty("global.industries.removedstandardes", sb.toString());
	}
	
	/**
	 * Read the list of ignored e's 
	 * @return The list - can be empty if none were removed manually
	 */
	public Set<ContractID> getRemovedStandardEs(){
		Set<ContractID> ee = new HashSet<>();
		String prop = getGlobalProperty("global.industries.removedstandardes");
		/**
		 * No ignores set up
		 */
		if (prop == null)
			return ee;
		
		// An empty string splits into one empty token. It fails to parse and is skipped, so the
		// result is an empty set.
		String[] items = prop.split(";");
		
		for (String string : items)
		{
			try{
				ee.add(new ContractID(Integer.parseInt(string)));
			}catch (Exception ex){}
		}
		
		return ee;
	}
	
	/**
	 * Convenience method
	 * @return properties from xml
	 */
	private Properties getIndustryGroupProps(){
		return PropertiesUtils.xmlToProps(getGlobalProperty("global.industries"));
	}
	
	/**
	 * Saves new instance of ig and marks global as dirty
	 */
	private void saveIndustryGroups(Properties ig){
		globalDirty = setGlobalProperty("global.industries", PropertiesUtils.propsToXml(ig, "Industry Group Settings"));
	}

	public synchronized void setPositionFilter(boolean positionFilter)
	{
		if (destroyed)
			return;
		// Only the presence of the key matters. isPositionFilter ignores the stored value.
		if (positionFilter)
			globalSettings.put("osa.positionfilter", "true");
		else
			globalSettings.remove("osa.positionfilter");
		globalDirty = true;
	}
	
	public synchronized boolean isPositionFilter()
	{
		return destroyed ? false : globalSettings.containsKey("osa.positionfilter");
	}
	
	public synchronized boolean isCompactFilter()
	{
		return destroyed ? false : !globalSettings.containsKey("osa.compactfilterdisabled");
	}

	// The OSA model's names of the two restriction flags.

	public boolean isEditorRestricted() { return isPositionFilter(); }

	public void setEditorRestricted(boolean restricted) { setPositionFilter(restricted); }

	public boolean isCompactRestricted() { return isCompactFilter(); }

	public void setCompactRestricted(boolean restricted) { setCompactFilterDisabled(restricted); }
	
	public synchronized void setCompactFilterDisabled(boolean notCompact)
	{
		if (destroyed)
			return;
		// The flag is inverted: passing false stores the "disabled" key, so isCompactFilter
		// returns false, and passing true removes it.
		if (!notCompact)
			globalSettings.put("osa.compactfilterdisabled", "true");
		else
			globalSettings.remove("osa.compactfilterdisabled");
		globalDirty = true;
	}
	
	/** True if config has a personality. Always false if manager destroyed. */
	public synchronized boolean hasTraderPersonality() 
	{
		// Checks only that the key exists. A stored name that matches no constant still makes this
		// true, while getTraderPersonality returns OPTIONS for it.
		return destroyed ? false : getStringProperty(globalSettings, TRADER_PERSONALITY_KEY) != null;
	}

	/** Set trader personality (null to remove). If manager destroyed, no action is taken. */
	public synchronized void setTraderPersonality(TraderPersonality p) 
	{
		if (destroyed)
			return;
		if (setEnumProperty(globalSettings, TRADER_PERSONALITY_KEY, p))
			globalDirty = true;
	}
	/**
	 * Returns trader personality. If key/value not found or the manager is destroyed,
	 * TraderPersonality.OPTIONS is returned.
	 */
	public TraderPersonality getTraderPersonality() 
	{
		// Not synchronized and makes no destroyed check. After destroy, globalSettings is null,
		// the lookup yields null, and the default is returned.
		return getEnumProperty(globalSettings, TRADER_PERSONALITY_KEY, TraderPersonality.class, TraderPersonality.OPTIONS);
	}
	
	private static String industryGroupToXml(IndustryGroup ig){
		Properties p = new Properties();
		p.setProperty("Sector", ig.getSector());
		p.setProperty("Group", ig.getGroup());
		p.setProperty("Subgroup", ig.getSubgroup());
		return PropertiesUtils.propsToXml(p, "IndustryGroup");
	}
	
	private static IndustryGroup xmlToIndustryGroup(String ig){
		Properties p = PropertiesUtils.xmlToProps(ig);
		
		String s = p.getProperty("Sector");
		String g = p.getProperty("Group");
		String sg = p.getProperty("Subgroup");
		
		return new IndustryGroup(s, g, sg);
	}
	
	private static String industryGroupsToXml(List<IndustryGroup> igs){
		Properties p = new Properties();
		
		for (int i = 0, n = igs.size(); i < n; i++)
		{
			IndustryGroup	ig	= igs.get(i);
			String			xml	= industryGroupToXml(ig);
			
			// Groups are stored under index keys "0", "1" and so on.
			p.setProperty(Integer.toString(i), xml);
		}
		
		return PropertiesUtils.propsToXml(p, "IG-LIST");
	}
	
	private static List<IndustryGroup> xmlToIndustryGroups(String igs){
		if (igs == null)
			return null;
		
		Properties	p	= PropertiesUtils.xmlToProps(igs);
		List<IndustryGroup> retVal = new ArrayList<>();
		
		// Properties is a Hashtable, so values() has no defined order. The list read back may not
		// be in the saved order.
		for (Object item : p.values())
		{
			IndustryGroup ig = xmlToIndustryGroup(item.toString());
			retVal.add(ig);
		}
		
		return retVal;
	}
	
	public void setCustomCountries(Map<ContractID, String> countries){
		Properties props = new Properties();
		for (Map.Entry<ContractID, String> entry : countries.entrySet()) {
			props.setProperty(entry.getKey().toString(), entry.getValue());
		}
		
		globalDirty = setGlobalProperty("global.customCountries", PropertiesUtils.propsToXml(props, "Custom countries"));
	}
	
	public Map<ContractID, String> getCustomCountries(){
		Properties props = getCustomCountriesProps();
		HashMap<ContractID, String> retVal = new HashMap<>();
		
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			try {
			// Keys that fail to parse as a ContractID are logged and skipped, and the rest of the
			// map is still returned.
			ContractID conId = ContractID.valueOf(entry.getKey().toString());
			String countryIdACT = entry.getValue().toString();
			
			retVal.put(conId, countryIdACT);
			}catch (Exception ex){
				LogWriter.Error(this, "Invalid conid", entry.getKey().toString());
			}
		}
		
		return retVal;
	}
	
	private Properties getCustomCountriesProps(){
		return PropertiesUtils.xmlToProps(getGlobalProperty("global.customCountries"));
	}
	

	//
	// Here after are the pass through methods to talk to IA layer
	//
	
    private static String loadGlobalConfigXml()
    {
        IaAdapterIf iai = Directory.getInstance().getIaAdapter();
        if (iai != null)
            return iai.getJConQueryToolAdapter().analyticsSettingReport3();
        
        LogWriter.Warn(ConfigManager.class, "Missing IA!");
        return null;
    }

    private static void saveGlobalConfigXml(String xml)
    {
        IaAdapterIf iai = Directory.getInstance().getIaAdapter();
        if (iai != null)
            iai.getJConQueryToolAdapter().analyticsSettingReport3(xml);
        else
            LogWriter.Warn(ConfigManager.class, "Missing IA!");
    }
    
    private static String loadLocalConfigXml()
    {
		IaAdapterIf iai = Directory.getInstance().getIaAdapter();
		if (iai != null)
			return iai.getJConQueryToolAdapter().analyticsSettingReport2();

		LogWriter.Warn(ConfigManager.class, "Missing IA!");
		return null;
    }
    
    private static void saveLocalConfigXml(String xml)
    {
        IaAdapterIf iai = Directory.getInstance().getIaAdapter();
        if (iai != null)
            iai.getJConQueryToolAdapter().analyticsSettingReport2(xml);
        else
            LogWriter.Warn(ConfigManager.class, "Missing IA!");
    }
    
    private static String loadProfileConfigXml()
    {
    	String s = null;
    	IaAdapterIf iai = Directory.getInstance().getIaAdapter();
    	if (iai != null)
    		s = iai.getJConQueryToolAdapter().analyticsSettingReport1();
    	else
    		LogWriter.Warn(ConfigManager.class, "Missing IA!");
    	return Strings.notNull(s);
    }
    
    private static void saveProfileConfigXml(String xml)
    {
        IaAdapterIf iai = Directory.getInstance().getIaAdapter();
        if (iai != null)
            iai.getJConQueryToolAdapter().analyticsSettingReport1(xml);
        else
            LogWriter.Warn(ConfigManager.class, "Missing IA!");        
    }
    
    public static String propsToText(Properties props)
    {
    	StringBuilder sb = new StringBuilder();
    	if (props != null)
    	{
    		for (Map.Entry<Object, Object> entry : props.entrySet())
    			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
    	}
    	return sb.toString();
    }
    
    public static Properties parseProperties(String s)
    {
    	return textToProps(s);
    }

    public static Properties textToProps(String s)
    {
    	Properties props = new Properties();
    	if (s != null && s.length() > 0)
    	{
    		String [] lines = s.split("\n");
    		if (lines != null && lines.length > 0)
    		{
    			for (String line : lines)
    			{
    				// The line is split at the first '=' only. Example: "a=b=c" gives key "a" and
    				// value "b=c". Lines without '=' are dropped, and keys and values are trimmed,
    				// so values containing newlines or edge spaces do not survive a round trip
    				// through propsToText.
    				String [] toks = line.split("=", 2);
    				if (toks != null && toks.length == 2)
    				{
    					String key = toks[0].trim();
    					String val = toks[1] == null ? "" : toks[1].trim();
    					props.put(key, val);
    				}
    			}
    		}
    	}
    	return props;
    }
    
    /**
     * Returns an enum of type (as much-needed type safety when using properties object) stored in config props. If
     * key/value not found, the given default is returned.
     */
    @SuppressWarnings("static-method")
	private static <T extends Enum<T>> T getEnumProperty(Properties config, String id, Class<T> clazz, T firstElement)
    {
    	String enumName = getStringProperty(config, id);
    	try 
    	{ 
    		// A null name throws NullPointerException and an unknown name throws
    		// IllegalArgumentException. Both are RuntimeExceptions, so either one yields the
    		// default.
    		return Enum.valueOf(clazz, enumName);
    	}
    	catch (RuntimeException e) { /* fall-through */ }
    	return firstElement;
    }

	@SuppressWarnings("static-method")
    private static String getStringProperty(Properties config, String id)
    {
    	return config == null ? null : id == null ? null : config.getProperty(id);
    }

    /**
     * Sets as string value <code>enum.name()</code>. if enum is null the key/value pair is removed.
     * @return true if the key/value was set or removed, false if config or key is null.
     */
	@SuppressWarnings("static-method")
	private static boolean setEnumProperty(Properties config, String id, Enum<?> e)
    {
    	return setOrRemoveProperty(config, id, e == null ? null : e.name());
    }

	@SuppressWarnings("static-method")
	private static boolean setOrRemoveProperty(Properties config, String id, String value)
	{
		if (config == null || id == null)
			return false;
		// Note: Properties::setProperty does not allow null values, so a null value removes the key.
		if (value == null)
			config.remove(id);
		else
			config.setProperty(id, value);
		return true;
	}
	
	/**
	 * Collapses encoded line breaks in configs longer than 30000 characters.
	 */
	private static String trimConfig(String config) 
	{
		if(config == null || config.length() == 0)
			return Strings.notNull(config);
		// Configs of 30,000 characters or fewer are returned unchanged.
		if(config.length() > 30000)
		{
			int before = config.length();
			// Encoded LF and CR entities, both single- and double-escaped, become newlines. Then
			// runs of "\n \n" collapse to one newline, for example "\n \n \n" becomes "\n".
			config = config.replaceAll("&#10;", "\n")
					.replaceAll("&amp;#10;", "\n")
					.replaceAll("&#13;", "\n")
					.replaceAll("&amp;#13;", "\n")
					.replaceAll("\n( \n)+", "\n");
			int after = config.length();
			if(before > after)
			{
				LogWriter.Warn(ConfigManager.class, "IA: trimmed report", before, after);
				FeatureReporter.getInstance().report("RN.TRIMMED_CONFIG", before + "->" + after);
			}
		}
		return config;
	}
	
	public boolean isCreditLineDashboardVisible() {
		return getGlobalBoolean("creditline.dashboard.visible", false);
	}

	/**
     * Iterator body. For each entry replace any occurrence of <code>sourceName</code> with
     * <code>destinationName</code> and put new entry in <code>dest</code>
     * @param dest
     * @param sourceName
     * @param destinationName
     * @param k key
     * @param v value
     */
	@SuppressWarnings("static-method")
	private static void replaceInEntry(Properties dest, String sourceName, String destinationName, Object k, Object v) 
	{
		if (v == null) // skip null values
			return;
		
		String s = v.toString();
		// String.replace matches literally, so regex characters in portfolio names are not
		// interpreted.
		if (s.contains(sourceName))
			s = s.replace(sourceName, destinationName);
		
		dest.put(k, s);
	}
}
