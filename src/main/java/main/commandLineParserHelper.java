/*
 * Parses command-line options with Apache Commons CLI (username, password, encrypted password and
 * help) and turns them into login credentials. getArgs returns the non-option arguments or exits
 * on help or a parse error. parseCommandLineOptions stores the username and password in the static
 * credentials pair, or starts the JavaFX AuthenticationApp when no password is given.
 */
package main;

import javafx.application.Application;
import javafx.util.Pair;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class commandLineParserHelper {

    private Options options;
    private HelpFormatter formatter;
    private CommandLineParser cmdParser;

    /**
     * Static, so credentials set by parseCommandLineOptions are readable through getCredentials
     * without an instance.
     */
    public static Pair<String, String> credentials;
    public boolean passwordEncrypted = false;

    public commandLineParserHelper() {
        formatter = new HelpFormatter();
        cmdParser = new DefaultParser();

        options = new Options();

        Option passwordOption = new Option("p", "password", true, "Talos password");
        Option passwordEncryptedOption = new Option("pe", "passwordEncrypted", true, "Talos password encrypted");
        options.addOption("u", "username", true, "Talos username")
                .addOption(passwordOption)
                .addOption(passwordEncryptedOption)
                .addOption("h", "help", false, "Help");
    }

    public Options getOptions() {
        return options;
    }

    public static Pair<String, String> getCredentials() {
        return credentials;
    }

    public boolean isPasswordEncrypted() {
        return passwordEncrypted;
    }

    public void setPasswordEncrypted(boolean passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }

    /**
     * Returns only the leftover arguments that are not options; help exits with 0 and a parse
     * error prints usage and exits with 1, so the final return null is not reached in practice.
     */
    public String[] getArgs(String[] args) {
        try {
            CommandLine cmd = cmdParser.parse(options, args);

            if (cmd.hasOption("h")) {
                formatter.printHelp("Talos CLI", options);
                System.exit(0);
            }

            return cmd.getArgs();

        } catch (ParseException e) {
            formatter.printHelp("java -cp RunnableTALOS... args -u [username] <optional -p [password]>", "Options",
                    options, "", false);
            System.exit(1);
        }
        return null;
    }

    public void parseCommandLineOptions(String[] args) {
        try {
            CommandLine cmd = cmdParser.parse(options, args);

            // The encrypted option is checked first, so given -u, -p and -pe together the -pe
            // value is used and passwordEncrypted becomes true.
            if (cmd.hasOption("u") && cmd.hasOption("pe")) {
                credentials = new Pair<>(cmd.getOptionValue("u"), cmd.getOptionValue("pe"));
                passwordEncrypted = true;
            } else if (cmd.hasOption("u") && cmd.hasOption("p")) {
                credentials = new Pair<>(cmd.getOptionValue("u"), cmd.getOptionValue("p"));
            } else if (cmd.hasOption("u")) {
                // With a username but no password, the authentication app is launched with the
                // username as its only argument; Application.launch blocks until that app exits.
                Application.launch(AuthenticationApp.class, cmd.getOptionValue("u"));
            } else if (!cmd.hasOption("u")) {
                Application.launch(AuthenticationApp.class);
            }

        } catch (ParseException e) {
            formatter.printHelp("java -cp RunnableTALOS... args -u [username] <optional -p [password]>", "Options", options, "",
                    false);
            System.exit(1);
        }
    }
}
