<gml><detail><plist>messages</plist></detail></gml>
