// Stand-in for the consultation service's backend (which cannot be had): the records the
// replacement server in DoctorServer keeps, in the shape of its data file
// (stubs/doctor-server-data.json). Ids are digits as text, growing with age; times are epoch
// milliseconds as text; picture fields hold "files/NAME" (served by the server) or a full URL.
package doctorserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Records {

	public static class Doctor {
		public String id, phone, password, nick, header, check;	// check: "1" approved, "0" waiting
		public String doclevel, desc, hospital, skill, address, department;
		public String sex, birthday, iswork, personId, certCode, content;	// sex "1" man "2" woman; iswork "0" working
		public String tel;	// the profile's phone; "" = the sign-in phone
		public List<String> certPics = new ArrayList<>();
	}

	public static class Patient {
		public String id, nick, header;
	}

	public static class Consultation {
		public String imid, doctorId, patientId, content, createTime;
	}

	public static class Message {
		public String id, imid, time, type, content, pic;	// type "1" from the doctor, "0" from the patient
	}

	public static class Evaluation {
		public String qaid, doctorId, patientId, level, content, createTime, complained;
	}

	public static class AccountRecord {
		public String id, doctorId, amount, time, note;	// amount: signed yuan, e.g. "300.00", "-200.00"
		public String name, phone, cardno, carddeposit;	// withdrawals only
	}

	public static class SiteMessage {
		public String id, doctorId, type, isread, qatext, custId, content, time;	// isread "1" read, "0" unread
	}

	public static class Version {
		public String version, desc, url;
	}

	public List<Doctor> doctors = new ArrayList<>();
	public List<Patient> patients = new ArrayList<>();
	public List<Consultation> consultations = new ArrayList<>();
	public List<Message> messages = new ArrayList<>();
	public List<Evaluation> evaluations = new ArrayList<>();
	public List<AccountRecord> accounts = new ArrayList<>();
	public List<SiteMessage> siteMessages = new ArrayList<>();
	public Version version = new Version();
	public Map<String, String> files = new LinkedHashMap<>();	// name -> base64 bytes, served at files/NAME
}
