package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

/**
 * Runs shell commands through Runtime.exec: "sh", or "su" for root. Output lines are joined with
 * "\n". A command that cannot be started gives exitCode -1 and the reason in errorOutput.
 */
public class ShellUtils {

    public static class CommandResult {
        public int exitCode;
        public String output;
        public String errorOutput;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        return exec(new String[] { command }, isRoot, true);
    }

    public static CommandResult execCommand(List<String> commands, boolean isRoot) {
        return exec(commands.toArray(new String[commands.size()]), isRoot, true);
    }

    public static CommandResult execCommandForMultiLineOutput(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        return exec(commands, isRoot, isNeedResultMsg);
    }

    /**
     * Runs one command line through "sh -c" and waits for it to end.
     */
    public static void execDeleteJunkWithProcess(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "sh", "-c", command });
            Thread errorReader = drain(process.getErrorStream(), new String[1]);
            readAll(process.getInputStream());
            process.waitFor();
            errorReader.join();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    private static CommandResult exec(String[] commands, boolean isRoot, boolean needOutput) {
        CommandResult result = new CommandResult();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            String[] error = new String[1];
            Thread errorReader = drain(process.getErrorStream(), error);
            OutputStream stdin = process.getOutputStream();
            for (String command : commands) {
                if (command != null) {
                    stdin.write((command + "\n").getBytes());
                }
            }
            stdin.write("exit\n".getBytes());
            stdin.flush();
            stdin.close();
            String output = readAll(process.getInputStream());
            result.exitCode = process.waitFor();
            errorReader.join();
            result.errorOutput = error[0];
            if (needOutput) {
                result.output = output;
            }
        } catch (Exception e) {
            result.exitCode = -1;
            result.errorOutput = e.toString();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line);
        }
        reader.close();
        return text.toString();
    }

    /**
     * Reads a stream to its end on its own thread, so a full stderr pipe cannot stall the
     * process; the text goes into into[0].
     */
    private static Thread drain(final InputStream in, final String[] into) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    into[0] = readAll(in);
                } catch (IOException e) {
                    into[0] = e.toString();
                }
            }
        });
        thread.start();
        return thread;
    }
}
