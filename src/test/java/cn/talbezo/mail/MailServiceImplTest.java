/*
 * Each test sends one variant to an in-process GreenMail SMTP server on a dynamic port, then
 * searches the raw text of the first received message. service() builds a fresh sender aimed at
 * that port. received() asserts that every given substring is present and returns the message for
 * further header checks.
 */
package cn.talbezo.mail;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.*;
import jakarta.mail.internet.MimeMessage;
import java.io.ByteArrayInputStream;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.mail.javamail.JavaMailSenderImpl;

class MailServiceImplTest {

    @RegisterExtension
    static GreenMailExtension server = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

    String[] to = {"a@x.cn", "b@x.cn"};

    MailServiceImpl service() {
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost("127.0.0.1");
        sender.setPort(server.getSmtp().getPort());
        return new MailServiceImpl(sender, "me@x.cn");
    }

    MimeMessage received(String... parts) {
        // Only the first received message is checked, so each test sends exactly one mail.
        MimeMessage message = server.getReceivedMessages()[0];
        for (String part : parts) {
            assertTrue(GreenMailUtil.getWholeMessage(message).contains(part), part);
        }
        return message;
    }

    @Test
    void simpleMailThroughToolsInterface() throws Exception {
        // The service is held through the tools interface type, which shows the same object
        // satisfies that contract.
        cn.talbezo.tools.mail.MailService mail = service();
        mail.sendSimpleMail(to, new String[]{"c@x.cn"}, "你好", "Body");
        // The Chinese subject checks that encoding survives: getSubject decodes the header back to
        // the original text.
        assertEquals("你好", received("To: a@x.cn, b@x.cn", "Cc: c@x.cn", "text/plain", "Body").getSubject());
    }

    @Test
    void htmlMailWithoutCc() throws Exception {
        service().sendHtmlMail(to, null, "s", "<b>hi</b>");
        // getHeader returns null when the header is absent, which confirms a null cc writes
        // nothing.
        assertNull(received("text/html", "<b>hi</b>").getHeader("Cc"));
    }

    @Test
    void attachmentsMail() {
        // pom.xml resolves against the working directory, and finding "<modelVersion>" proves the
        // file body was embedded.
        service().sendAttachmentsMail(to, null, "s", "<p/>", new String[]{"pom.xml"});
        received("filename=pom.xml", "<modelVersion>");
    }

    @Test
    void inlineResourceMail() {
        service().sendInlineResourceMail(to, null, "s", "<img src=cid:f>", List.of(
                new MailAttachment("f", AttachmentType.FILE, "pom.xml", null, null),
                new MailAttachment("s", AttachmentType.STREAM, null, new ByteArrayInputStream("p{}".getBytes()), "text/css")));
        // Ids "f" and "s" appear as Content-ID <f> and <s>, and the stream part keeps its given
        // text/css type.
        received("Content-ID: <f>", "<modelVersion>", "Content-ID: <s>", "text/css", "p{}");
    }
}
