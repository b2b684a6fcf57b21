/*
 * Plain data holder for an outgoing email, made of a template, body parameters and a mail header,
 * each exposed through getters and setters.
 */
package stone.email;

public class Email {

    /**
     * Unlike the other two fields, template is package-private, so code outside this package can
     * reach it only through the getter and setter.
     */
    String template;
    public BodyParameters body_parameters;
    public MailHeader mail_header;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public BodyParameters getBody_parameters() {
        return body_parameters;
    }

    public void setBody_parameters(BodyParameters body_parameters) {
        this.body_parameters = body_parameters;
    }

    public MailHeader getMail_header() {
        return mail_header;
    }

    public void setMail_header(MailHeader mail_header) {
        this.mail_header = mail_header;
    }
}
