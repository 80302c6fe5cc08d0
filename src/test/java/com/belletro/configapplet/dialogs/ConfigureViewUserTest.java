/*
 * Logs in with view-only credentials and chooses to view only, then checks the window shows View
 * status and that an update is refused, leaving the stored file as it was.
 */
package com.belletro.configapplet.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class ConfigureViewUserTest extends ProgramRun
{
    @Test
    void viewUserMayLookButNotSave() throws Exception
    {
        String before = stored();
        Configure.main(new String[] { hostUrl, "127.0.0.1", "-u", "dmlld2Vy", "-p", "dmlld2VyMTIz" });
        click(dialog("only allows you to view"), "Continue, View Only");
        JFrame window = mainWindow();
        assertEquals("View", String.valueOf(field(window, "m_authStatus")));

        click(window, "Update Intersection");
        click(dialog("You do not have permissions to upload changes."), "OK");
        assertEquals(before, stored());
    }
}
