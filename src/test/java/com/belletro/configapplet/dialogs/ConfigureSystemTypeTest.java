/*
 * Starts the program with the server reporting a video system and checks that it only allows
 * viewing: after the notice an update is refused and the stored file stays unchanged.
 */
package com.belletro.configapplet.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigureSystemTypeTest extends ProgramRun
{
    /** Hides ProgramRun's own: the stand-in reports a video system. */
    @BeforeAll
    static void startStub() throws Exception
    {
        startStub("-Dstub.systemType=video");
    }

    @Test
    void videoSystemIsOnlyViewed() throws Exception
    {
        String before = stored();
        Configure.main(new String[] { hostUrl, "127.0.0.1", "-u", ADMIN, "-p", ADMIN_PASSWORD });
        click(dialog("system type was reported as: Video"), "OK");
        window = mainWindow();

        click(window, "Update Intersection");
        click(dialog("You do not have permissions to upload changes."), "OK");
        assertEquals(before, stored());
    }
}
