/*
 * Sends a plain-text email, optionally with one attached file, through the SMTP server from
 * AppConfig using JavaMail. sendMailAsync builds an instance on a background thread with the
 * configured account, fills in recipients, sender, subject and body, attaches the file and calls
 * sendMessage, then invokes the callback. The class is its own Authenticator, so the Session asks
 * it for the stored username and password. The setters must run before sendMessage, which reads
 * the fields to build the session properties and the MIME message.
 */
package team.anterra.player.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import team.anterra.player.AppConfig;
import team.anterra.player.ApplicationBase;

public class MailSender extends javax.mail.Authenticator {

    /**
     * Called once by sendMailAsync after each attempt, on the worker thread, whether the mail went
     * out or failed.
     */
    MailCallback callback;

    public interface MailCallback {
        void onMailSent();
    }

    private String smtpHost,
            smtpPort,
            smtpSocketPort,
            username,
            password,
            sender,
            subject,
            body;
    private String[] recipients;
    private boolean debugEnabled,
            authEnabled;
    /**
     * Holds parts in insertion order: attachments added by attachFile come first, and sendMessage
     * appends the body text last.
     */
    private Multipart multipart;

	/**
	 * smtpSocketPort is taken from the same port setting as smtpPort. Registering these handlers
	 * on the default CommandMap lets DataHandler find writers for text, multipart and message
	 * content when the message is serialized. The cast expects the default map to be a
	 * MailcapCommandMap.
	 */
	public MailSender()
	{
        this.smtpHost = AppConfig.getSmtpHost();
		this.smtpPort = AppConfig.getSmtpPort();
		this.smtpSocketPort = AppConfig.getSmtpPort();

        this.username = "";
        this.password = "";
        this.sender = "";
        this.subject = "";
        this.body = "";
        this.debugEnabled = false;
        this.authEnabled = false;
        this.multipart = new MimeMultipart();

		MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		CommandMap.setDefaultCommandMap(mc);
	}

    /**
     * Does nothing when sender is null or empty. The subject is prefixed with the current UTC time
     * from ApplicationBase, so a topic "Crash" becomes the formatted time, a space, then "Crash".
     * A failed attachment is only logged, and the mail is sent without it.
     */
    public static void sendMailAsync(String sender, String[] recepients, String topic, final String body, final File bugReportFile, MailCallback mailCallback ) {
        if (!TextUtils.isEmpty(sender)) {
            Log.w("ANT:GMailSender", "Prepare ...");

            final String finalSender = sender;

            final String mailSubject = topic;
            final String[] recepientsClone = recepients;
            final MailCallback callback = mailCallback;

            new Thread( new Runnable() {
                @Override
                public void run() {

                    MailSender sender = new MailSender( AppConfig.getSmtpUser(),  AppConfig.getSmtpPassword(), callback );
                    // AuthenticationFailedException is caught before MessagingException because it
                    // is a subclass of it; in the reverse order the second catch would be
                    // unreachable and would not compile.
                    try {
                        Thread.sleep(300);
                        String finalSubject = TimeUtils.formatUtcDateTime( ApplicationBase.getCurrentTime() )+" "+mailSubject;
                        sender.setRecipients( recepientsClone );
                        sender.setSender(finalSender);
                        sender.setBody(body);
                        sender.setSubject(finalSubject);

                        if (bugReportFile != null) {
                            try {
                                sender.attachFile(bugReportFile.getAbsolutePath());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (sender.sendMessage())
                            Log.w("ANT:GMailSender", "Message sended: " + finalSubject );
                        else
                            Log.e("ANT:GMailSender", "Message not sent: missing username, sender or recipients");
                    } catch (AuthenticationFailedException ex) {
                        Log.e("ANT:GMailSender", "Bad account details");
                        ex.printStackTrace();
                    } catch (MessagingException ex) {
                        Log.e("ANT:GMailSender", "Email failed");
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("ANT:GMailSender", "Unexpected error occured.");
                    }

                    // Runs after every outcome, including exceptions, since all of them are caught
                    // above.
                    if (sender.callback!=null)
                        sender.callback.onMailSent();
                }
            }).start();

        }
    }

	/**
	 * Authentication is switched on only when the password is non-empty; an empty username makes
	 * sendMessage return false without sending.
	 */
	public MailSender(String username, String password, MailCallback callback ) {
		this();

		this.username = username;
		this.password = password;
        this.authEnabled = !TextUtils.isEmpty(password);
        this.callback = callback;
	}

	/**
	 * The full path given here becomes the attachment's file name; the file contents are read
	 * through the DataHandler when the message is written out during sending.
	 */
	public void attachFile(String path) throws Exception {
		BodyPart attach = new MimeBodyPart();
		DataSource source = new FileDataSource(path);
		attach.setDataHandler(new DataHandler(source));
		attach.setFileName(path);
		this.multipart.addBodyPart(attach);
	}

	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
	}

	/**
	 * Host and ports come from AppConfig, and auth is enabled only when a password is set.
	 * Fallback is off, so when the SSL factory is set, a failed TLS connection is not retried as a
	 * plain one.
	 */
	private Properties buildProperties() {
        Properties props = new Properties();

        props.put("mail.smtp.host", smtpHost);

        if (debugEnabled) {
			props.put("mail.debug", "true");
		}

		if (authEnabled) {
			props.put("mail.smtp.auth", "true");
		}

		props.put("mail.smtp.port", smtpPort);
		props.put("mail.smtp.socketFactory.port", smtpSocketPort);
		// 465 is SMTP over implicit TLS: the connection starts with the TLS handshake.
		if ("465".equals(smtpSocketPort)) {
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		}
		props.put("mail.smtp.socketFactory.fallback", "false");

		return props;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

    public void setSubject(String subject) {
        this.subject = subject;
    }
    /**
     * Called by the Session when the server requires authentication, and returns the stored
     * account.
     */
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(this.username, this.password);
    }

    /**
     * Returns false, with nothing sent, when the username or sender is empty or there are no
     * recipients. Addressing or transport failures throw MessagingException to the caller. Each
     * call creates its own Session with this object as the authenticator.
     */
    public boolean sendMessage() throws Exception {
        Properties props = buildProperties();
        if (TextUtils.isEmpty(username) || recipients.length < 1 || TextUtils.isEmpty(sender))
            return false;

        Session session = Session.getInstance(props, this);
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(sender));

        InternetAddress[] addressTo = new InternetAddress[recipients.length];
        for (int i = 0; i < recipients.length; i++) {
            addressTo[i] = new InternetAddress( recipients[i] );
        }
        msg.setRecipients(Message.RecipientType.TO, addressTo);
        msg.setSubject(subject);
        msg.setSentDate(new Date());
        // Replies go to the configured SMTP account, not to the sender address.
        msg.setReplyTo( new Address[] {new InternetAddress( AppConfig.getSmtpUser() ) } );

        // setup message body
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setText(body);
        multipart.addBodyPart(messageBodyPart);

        // X-Priority 1 marks the mail as highest priority in clients that read this header.
        msg.setHeader("X-Priority", "1");
        // Put parts in message
        msg.setContent(multipart);
        // send email
        Transport.send(msg);
        return true;
    }

	public void setBody(String body) {
		this.body = body;
	}
}
