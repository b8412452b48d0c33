<gml><detail><plist>messages</plist><div qualifiers="footer"><alist>#cont</alist></div></detail></gml>
