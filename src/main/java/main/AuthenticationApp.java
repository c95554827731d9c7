package main;

import java.util.Optional;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.util.Pair;

/**
 * JavaFX entry point that asks for a user name and password; the accepted pair is stored in
 * commandLineParserHelper.credentials, not in this class's own credentials field.
 */
public class AuthenticationApp extends Application {

    public commandLineParserHelper cmdLineParser ;
    
    public Pair credentials;
	/**
	 * @return the credentials
	 */
	public Pair getCredentials() {
		return this.credentials;
	}

	/**
	 * @param credentials the credentials to set
	 */
	public void setCredentials(Pair credentials) {
		this.credentials = credentials;
	}

	public void start(Stage primaryStage) throws Exception {
        // This method is invoked on Application thread
        // The first unnamed parameter, if any, is the user name
    	if ((getParameters().getUnnamed().stream().findFirst().isPresent())){
    		// The first unnamed launch argument prefills the user name; with none, the field
    		// starts empty.
    		String userName = getParameters().getUnnamed().stream().findFirst().get();
    		authenticate(userName);
    	}
    	else{
    		authenticate("");
    	}
        
    }
	
	
	    
    public void authenticate (String user) {
    	
		 // Create the custom dialog.
		Dialog<Pair<String, String>> dialog = new Dialog<>();
		dialog.setTitle("TALOS Authentication");
		dialog.setHeaderText("Please authenticate to continue with the execution.");

		// Set the button types.
		ButtonType btnLogin = new ButtonType("Authenticate", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(btnLogin, ButtonType.CANCEL);

		// Create the username and password labels and fields.
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 150, 10, 10));

		grid.add(new Label("Username:"), 0, 0);
		grid.add(new Label("Password:"), 0, 1);

		TextField username = new TextField();
		username.setPromptText("Username");
		username.setText(user);
		grid.add(username, 1, 0);

		PasswordField password = new PasswordField();
		password.setPromptText("Password");
		grid.add(password, 1, 1);

		// Enable/Disable login button depending on whether a username was entered.
		Node loginButton = dialog.getDialogPane().lookupButton(btnLogin);
		// This sets the initial state for the prefilled name, because the listener below fires
		// only on later edits. A blank user starts with Authenticate disabled.
		loginButton.setDisable(user.trim().isEmpty());

		// Do some validation (using the Java 8 lambda syntax).
		username.textProperty().addListener((observable, oldValue, newValue) -> {
			loginButton.setDisable(newValue.trim().isEmpty());
		});

		dialog.getDialogPane().setContent(grid);

		// Convert the result to a username-password-pair when the login button is clicked.
		dialog.setResultConverter(dialogButton -> {
		    if (dialogButton == btnLogin) {
		    	return new Pair<>(username.getText(), password.getText());
		    }
		    else {
		    	// Cancel ends the process with status 1 before showAndWait returns, so execution
		    	// never continues without credentials.
		    	System.out.println("User canceled the execution.");
		    	System.exit(1);
	    	   return null;
		    }
		});

		
		Optional<Pair<String, String>> result = dialog.showAndWait();
		
		result.ifPresent(usernamePassword -> {
		    // The button is disabled for a blank user name, but an empty password is only caught
		    // here, after the dialog closes.
		    if(usernamePassword.getValue().isEmpty()) {
		    	System.out.println("Password not provided");
		    	System.exit(1);;
		    }
		    commandLineParserHelper.credentials = usernamePassword;
		    
		});
	}
	

	
	


}
