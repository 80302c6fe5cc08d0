package com.belletro.configapplet.dialogs;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import com.belletro.insync.model.DirectionConfiguration;

/**
 * Starts the processor stand-in from stubs/ on free ports, then the program against it the way
 * its users do, through Configure.main, and finds its windows and components.
 */
abstract class ProgramRun
{
    static final String ADMIN = "YWRtaW4=", ADMIN_PASSWORD = "YWRtaW4xMjM=";

    static Path data;
    static String hostUrl;
    private static Process stub;
    private static int cameraPort;

    /** The program started by startAsAdmin, closed after each test. */
    JFrame window;

    @BeforeAll
    static void startStub() throws Exception
    {
        startStub(new String[0]);
    }

    /** Starts the stand-in with the given JVM options, such as -Dstub.systemType=video. */
    static void startStub(String... options) throws Exception
    {
        data = Files.createTempDirectory("processor");
        Files.copy(Path.of("stubs/data/users.txt"), data.resolve("users.txt"));
        int port = freePort();
        cameraPort = freePort();
        writeConfiguration();
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(options));
        command.addAll(List.of("stubs/ProcessorStub.java", Integer.toString(port), Integer.toString(cameraPort), data.toString()));
        stub = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
        for (String line = out.readLine(); !line.startsWith("processor on"); line = out.readLine())
        {
            System.out.println(line);
        }
        new Thread(() -> out.lines().forEach(line -> { })).start();
        hostUrl = "http://127.0.0.1:" + port + "/";
    }

    @AfterAll
    static void stopStub()
    {
        stub.destroy();
    }

    @AfterEach
    void closeProgram() throws Exception
    {
        if (window != null)
        {
            onEdt(() -> {
                window.dispose();
                return null;
            });
        }
    }

    /** Stores the test configuration, with its camera on the stand-in's camera port. */
    static void writeConfiguration() throws IOException
    {
        try (InputStream in = ProgramRun.class.getResourceAsStream("/intersection.xml"))
        {
            Files.writeString(data.resolve("Intersection.xml"), new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("8081", Integer.toString(cameraPort)));
        }
    }

    private static int freePort() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    static String stored() throws IOException
    {
        return Files.readString(data.resolve("Intersection.xml"));
    }

    static String get(String path) throws IOException
    {
        try (InputStream in = new URL(hostUrl + path).openStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the program and waits for its main window. */
    static JFrame start(String... credentials)
    {
        String[] args = new String[2 + credentials.length];
        args[0] = hostUrl;
        args[1] = "127.0.0.1";
        System.arraycopy(credentials, 0, args, 2, credentials.length);
        Configure.main(args);
        return mainWindow();
    }

    /** Stores the test configuration again and starts the program as the user who may configure. */
    void startAsAdmin() throws IOException
    {
        writeConfiguration();
        window = start("-u", ADMIN, "-p", ADMIN_PASSWORD);
    }

    void selectDirection(String movementName) throws Exception
    {
        JComboBox<?> directions = (JComboBox<?>) field(window, "directionComboBox");
        onEdt(() -> {
            for (int i = 0; i < directions.getItemCount(); i++)
            {
                Object item = directions.getItemAt(i);
                if (item instanceof DirectionConfiguration && ((DirectionConfiguration) item).getMovementName().equals(movementName))
                {
                    directions.setSelectedItem(item);
                }
            }
            return null;
        });
    }

    /** Presses the program's button later on the event thread, since it may open a modal dialog. */
    void push(String button) throws Exception
    {
        SwingUtilities.invokeLater(((AbstractButton) field(window, button))::doClick);
    }

    /** Types the text into the field and leaves it, as a user does. */
    static void enter(JTextField field, String text) throws Exception
    {
        onEdt(() -> {
            field.setText(text);
            for (FocusListener listener : field.getFocusListeners())
            {
                listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            }
            return null;
        });
    }

    /** Saves, going on past the warnings that hold the texts, and returns once the program has finished the save. */
    void update(String... warnings) throws Exception
    {
        click(window, "Update Intersection");
        for (String warning : warnings)
        {
            click(dialog(warning), "Yes");
        }
        click(dialog("Updated configuration file."), "OK");
        onEdt(() -> null);
    }

    static JFrame mainWindow()
    {
        return waitFor(() -> {
            for (Frame frame : Frame.getFrames())
            {
                if (frame.isShowing() && "Configure Detectors".equals(frame.getTitle()))
                {
                    return (JFrame) frame;
                }
            }
            return null;
        });
    }

    /** The showing dialog whose option pane message holds the text. */
    static JDialog dialog(String text)
    {
        return waitFor(() -> {
            for (Window window : Window.getWindows())
            {
                if (window.isShowing() && window instanceof JDialog
                        && find((JDialog) window, JOptionPane.class, pane -> String.valueOf(pane.getMessage()).contains(text)) != null)
                {
                    return (JDialog) window;
                }
            }
            return null;
        });
    }

    /** The showing window of the type, such as one of the program's own dialogs. */
    static <T extends Window> T showing(Class<T> type)
    {
        return showing(type, w -> true);
    }

    static <T extends Window> T showing(Class<T> type, Predicate<T> test)
    {
        return waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
                .map(type::cast).filter(test).findFirst().orElse(null));
    }

    /** Clicks the dialog's button that closes it, and waits until it has. */
    static void close(Window dialog, String button)
    {
        click(dialog, button);
        waitFor(() -> !dialog.isShowing());
    }

    /** Clicks later on the event thread, since a click may open a modal dialog. */
    static void click(Container root, String text)
    {
        AbstractButton button = waitFor(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
        SwingUtilities.invokeLater(button::doClick);
    }

    static <T> T find(Container root, Class<T> type, Predicate<T> test)
    {
        for (Component child : root.getComponents())
        {
            if (type.isInstance(child) && test.test(type.cast(child)))
            {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    static <T> T onEdt(Callable<T> task) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(task.call());
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    static <T> T waitFor(Supplier<T> found)
    {
        for (int tries = 0; tries < 300; tries++)
        {
            T value = found.get();
            if (value != null && !Boolean.FALSE.equals(value))
            {
                return value;
            }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
        return null;
    }

    /** The program's own state, read where no component shows it. */
    static Object field(JFrame window, String name) throws Exception
    {
        Field field = Configure.class.getDeclaredField(name);
        field.setAccessible(true);
        AbstractButton update = find(window.getContentPane(), AbstractButton.class, b -> "Update Intersection".equals(b.getText()));
        for (Object listener : update.getActionListeners())
        {
            if (listener instanceof Configure)
            {
                return field.get(listener);
            }
        }
        return fail("no Configure behind the window");
    }
}
