package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Test;

import net.sf.jasperreports.engine.JasperPrint;

import brivomex.Common;
import brivomex.CompanyFixture;
import brivomex.Config;
import brivomex.beans.Client;
import brivomex.beans.Invoice;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.frames.JDialogTaxes;
import brivomex.jasper.ReportGenerator;
import brivomex.jasper.SBJasperPrintManager;

/**
 * A saved invoice, printed to PDF, is sent by mail with the company's SMTP settings the way
 * JDialogEmail.sendEmail/buildMessage do it (the dialog itself needs a display) to the SMTP
 * stand-in, which keeps it as a .eml file holding the PDF.
 */
public class EmailStubTest {

    @Test
    public void invoicePdfArrivesAsAttachment() throws Exception {
        // With port 0 the stub takes a free port; getPort below reads the one actually in use.
        SmtpStub smtp = new SmtpStub(0, java.nio.file.Files.createTempDirectory("mail-out").toFile());
        smtp.start();
        try {
            CompanyFixture.open("Mail");
            ReportGenerator.verifyTemplate();
            JDialogTaxes.makeDefault(Common.exemptTax);
            File pdf = invoicePdf();
            byte[] pdfBytes = Files.readAllBytes(pdf.toPath());

            // the company's settings as the email configuration dialog stores them
            Config config = Common.config;
            config.setFlag("smtp_host", "127.0.0.1");
            config.setFlag("smtp_port", Integer.toString(smtp.getPort()));
            config.setFlag("smtp_tls", "false");
            config.setFlag("smtp_user", "shop@localhost");
            // The password is stored encrypted and decrypted again below. The round trip must give
            // back the same text for the login to succeed.
            config.setFlag("smtp_pass", Common.getEncrypter().encrypt("secret"));

            // JDialogEmail.sendEmail: session properties for a server without TLS, with login
            Properties props = new Properties();
            final String user = config.getFlag("smtp_user");
            final String pass = Common.getEncrypter().decrypt(config.getFlag("smtp_pass"));
            // Timeouts of 5000 ms make a server that doesn't answer fail the test within seconds
            // instead of hanging it.
            props.put("mail.smtp.connectiontimeout", "5000");
            props.put("mail.smtp.timeout", "5000");
            props.put("mail.smtp.port", config.getFlag("smtp_port"));
            props.put("mail.smtp.host", config.getFlag("smtp_host"));
            // With this set to false, a multipart lacking its closing boundary is an error instead
            // of being read as complete.
            props.put("mail.mime.multipart.ignoremissingendboundary", "false");
            // Without auth set, the Authenticator's user and password are never offered to the
            // server.
            props.put("mail.smtp.auth", "true");
            Session session = Session.getInstance(props, new javax.mail.Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, pass);
                }
            });

            // JDialogEmail.buildMessage: recipients, sender with alias, subject, text and the PDF
            MimeMessage message = new MimeMessage(session);
            message.addRecipients(Message.RecipientType.TO, new InternetAddress[]{new InternetAddress("buyer@example.com", "Asha Traders")});
            // The sender alias is the company's database name.
            message.setFrom(new InternetAddress(user, Common.currentCompany.getDbName()));
            message.setSubject("Invoice INV-4711");
            Multipart mp = new MimeMultipart();
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText("Please find attached invoice INV-4711.");
            MimeBodyPart pdfPart = new MimeBodyPart();
            pdfPart.setDataHandler(new DataHandler(new ByteArrayDataSource(pdfBytes, "application/pdf")));
            pdfPart.setFileName(pdf.getName());
            mp.addBodyPart(textPart);
            mp.addBodyPart(pdfPart);
            message.setContent(mp);
            // Sets the message's MIME headers from the multipart content before sending.
            message.saveChanges();
            Transport.send(message);

            // The stub keeps each mail as one .eml file, and exactly one must have arrived.
            List<File> received = smtp.getMessages();
            assertEquals(1, received.size());
            MimeMessage stored;
            try (InputStream in = new FileInputStream(received.get(0))) {
                stored = new MimeMessage(Session.getInstance(new Properties()), in);
                // Parses the stored body, so a malformed multipart throws here.
                stored.getContent();
                assertEquals("Invoice INV-4711", stored.getSubject());
                Multipart parts = (Multipart) stored.getContent();
                Part attachment = null;
                // The attachment is found by its file name, not by its position among the parts.
                for (int i = 0; i < parts.getCount(); i++) {
                    if (pdf.getName().equals(parts.getBodyPart(i).getFileName())) {
                        attachment = parts.getBodyPart(i);
                    }
                }
                assertNotNull("no PDF attachment in the received mail", attachment);
                assertTrue(attachment.isMimeType("application/pdf"));
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                try (InputStream part = attachment.getInputStream()) {
                    part.transferTo(content);
                }
                // The received PDF must match the sent one byte for byte.
                assertArrayEquals(pdfBytes, content.toByteArray());
            }
        } finally {
            // Stopped in finally so its port is freed even when the test fails.
            smtp.stop();
        }
    }

    /**
     * An invoice saved through the beans and printed to PDF as a report's export does.
     */
    private static File invoicePdf() throws Exception {
        Client client = new Client();
        client.setName("Asha Traders");
        client.setBillingState(Common.companyDetails.getState());
        client.setShippingState(Common.companyDetails.getState());
        Client.createClient(Common.connection.getConnection(), client);

        Product product = new Product();
        product.setName("Pen");
        product.setPrice(new BigDecimal("10.00"));
        product.setHasTaxIncluded(false);
        product.setCessPercentage(BigDecimal.ZERO);
        product.setCessValue(BigDecimal.ZERO);
        product.create();

        Invoice invoice = new Invoice();
        invoice.setType("s");
        invoice.setNumber("INV-4711");
        invoice.setIssueDate(new Date());
        invoice.setPoDate(new Date());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setFlag(Common.flag);
        invoice.setEsugamLabel(0);
        invoice.setLrLabel(0);
        invoice.setPageSize(new PageSize(Integer.valueOf(PageSize.a4Id)));
        invoice.setLayout(1);
        invoice.setDocumentPrintId(1);
        InvoiceProduct line = new InvoiceProduct();
        line.setProduct(product);
        line.setName(product.getName());
        line.setQuantity(new BigDecimal("2"));
        line.setPrice(new BigDecimal("10.00"));
        line.setTax(Common.exemptTax);
        line.setDiscountPercentage(BigDecimal.ZERO);
        line.setCessPercentage(BigDecimal.ZERO);
        // The exempt tax leaves the line untaxed: 2 x 10.00 = 20.00 both before and after tax, and
        // the invoice totals repeat it.
        line.setTotalNoTax(new BigDecimal("20.00"));
        line.setTotalTax(BigDecimal.ZERO);
        line.setTotalAll(new BigDecimal("20.00"));
        invoice.addLazyProduct(line);
        invoice.setTotalNoTax(new BigDecimal("20.00"));
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(new BigDecimal("20.00"));
        invoice.generate();

        // Printed from the copy loaded back, so the PDF shows the stored data.
        Invoice stored = Invoice.loadById(Common.connection.getConnection(), invoice.getId());
        stored.setDocumentPrintId(1);
        JasperPrint print = new ReportGenerator(stored).printDocument(stored.getPageSizeText(), stored.getDocumentPrintId(),
                stored.getLayout(), true, stored.getFlag().getCopyTypeOriginal(), null);
        assertNotNull("the invoice did not fill", print);
        // This file name becomes the attachment name that is looked up in the received mail.
        File pdf = new File("invoice_INV-4711.pdf");
        SBJasperPrintManager.exportToPdfFile(Collections.singletonList(print), pdf);
        assertTrue(pdf.length() > 0);
        return pdf;
    }
}
