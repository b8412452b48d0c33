<gml><detail><plist>oldPassword,newPassword1,newPassword2</plist><div qualifiers="footer"><alist orientation="horizontal">#cancel,#cont</alist></div></detail></gml>
