<gml><detail><plist>email</plist><div qualifiers="footer"><alist orientation="horizontal">#cancel,#cont</alist></div></detail></gml>
