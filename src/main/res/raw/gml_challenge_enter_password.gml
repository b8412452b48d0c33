<gml><detail><plist>oldPassword,newPassword1,newPassword2</plist></detail></gml>
