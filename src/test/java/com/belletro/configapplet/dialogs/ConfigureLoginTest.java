package com.belletro.configapplet.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Runs in a JVM of its own: the program keeps the credentials of a log-in in static fields. */
class ConfigureLoginTest extends ProgramRun
{
    @Test
    void configureUserLogsInThroughTheLoginDialog() throws Exception
    {
        Configure.main(new String[] { hostUrl, "127.0.0.1" });
        JDialog login = showing(Login.class);
        onEdt(() -> {
            find(login, JTextField.class, f -> !(f instanceof JPasswordField)).setText("admin");
            find(login, JPasswordField.class, f -> true).setText("admin123");
            return null;
        });
        click(login, "OK");

        assertEquals("Configure", String.valueOf(field(mainWindow(), "m_authStatus")));
    }
}
