/*
 * An ActionItem that only opens the map settings through the config; execute has no other effect.
 */
package com.cyratia.stracks;

/**
 * Map settings entry of the settings menu.
 */
class MapConfigDialog extends sTracksConfig.ActionItem
{
	final sTracksConfig config;

	MapConfigDialog( sTracksConfig _config, String name )
	{
		_config.super( name );
		config = _config;
	}

	@Override
	public void execute()
	{
		config.showMapConfig();
	}
}
