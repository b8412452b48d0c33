<gml><detail><plist>email</plist></detail></gml>
