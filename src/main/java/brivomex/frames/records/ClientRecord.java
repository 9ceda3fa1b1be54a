/*
 * Builds a client table row of seven string cells, the last left blank.
 */
package brivomex.frames.records;

public class ClientRecord extends Record {

    public ClientRecord(Integer id, String name, String contact,
            String address, String email, String phone, String details) {
        super.values = new String[]{name, contact, address, email, phone, details, ""};
        super.id = id;
    }


}
