/*
 * Base for session-level JSF controllers. Each send method wraps a title and a text in a
 * FacesMessage of one severity and queues it on the current FacesContext, and errorMessage sends a
 * fixed German error text. Subclasses must call these during a request, because a FacesContext has
 * to be current.
 */
package controller;

import java.io.Serializable;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * AbstractController verbindet JSF mit Controller.
 */
public abstract class AbstractController implements Serializable {

	private static final long serialVersionUID = -5908716187853409719L;

	protected void sendInfoMessage(String title, String message) {
		FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_INFO, title, message);
		addMessage(facesMessage);
	}

	protected void sendWarnMessage(String title, String message) {
		FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_WARN, title, message);
		addMessage(facesMessage);
	}

	protected void sendErrorMessage(String title, String message) {
		FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, title, message);
		addMessage(facesMessage);
	}

	protected void sendFatalMessage(String title, String message) {
		FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_FATAL, title, message);
		addMessage(facesMessage);
	}

	private void addMessage(FacesMessage message) {
		// A null client id makes the message global, so a messages component shows it instead of
		// attaching it to one input field.
		FacesContext.getCurrentInstance().addMessage(null, message);
	}

	protected void errorMessage() {
		// These are fixed German texts; callers that need a specific message call sendErrorMessage
		// directly.
		String title = "Fehler!";
		String info = "Es ist ein Fehler aufgetreten, bitte versuchen Sie es erneut!";
		sendErrorMessage(title, info);
	}
}
