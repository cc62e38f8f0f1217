/*
 * Stand-in for the Bloomberg data service (reference data and historical data requests), which cannot
 * be had here. It answers from the plain text file named by the setting bloomberg_data_file, one value
 * a line: "security,field,value" for reference data, "security,field,yyyy-MM-dd,value" for history
 * (lines starting with # are skipped). Securities are named as a request names them, yellow key
 * included (e.g. "CLZ4 Comdty"). It only looks values up: what the file lacks gets no value.
 */
package com.fe.stubs;

import com.fe.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BloombergService {
	private final Map<String, Map<String, String>> reference = new HashMap<>();
	private final Map<String, Map<String, TreeMap<Date, String>>> history = new HashMap<>();

	public BloombergService() throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		for (String line : Files.readAllLines(Paths.get(Config.getString("bloomberg_data_file")))) {
			String[] p = line.split(",", 4);
			if (line.startsWith("#") || p.length < 3) continue;
			String sec = p[0].trim(), field = p[1].trim();
			if (p.length == 4 && p[2].trim().matches("\\d{4}-\\d{2}-\\d{2}"))
				history.computeIfAbsent(sec, k -> new HashMap<>()).computeIfAbsent(field, k -> new TreeMap<>())
						.put(df.parse(p[2].trim()), p[3].trim());
			else
				reference.computeIfAbsent(sec, k -> new HashMap<>()).put(field, line.split(",", 3)[2].trim());
		}
	}

	/** Reference request: each security the file knows, with its values of the requested fields. */
	public Map<String, Map<String, String>> referenceData(Collection<String> securities, Collection<String> fields) {
		Map<String, Map<String, String>> rtn = new LinkedHashMap<>();
		for (String sec : securities) {
			Map<String, String> known = reference.get(sec);
			if (known == null) continue;
			Map<String, String> values = new LinkedHashMap<>();
			for (String f : fields) if (known.containsKey(f)) values.put(f, known.get(f));
			rtn.put(sec, values);
		}
		return rtn;
	}

	/** Historical request: security -> field -> (date -> value) for the dates from..to, both included. */
	public Map<String, Map<String, SortedMap<Date, String>>> historicalData(Collection<String> securities, Collection<String> fields,
			Date from, Date to) {
		Map<String, Map<String, SortedMap<Date, String>>> rtn = new LinkedHashMap<>();
		for (String sec : securities) {
			Map<String, TreeMap<Date, String>> known = history.getOrDefault(sec, new HashMap<>());
			Map<String, SortedMap<Date, String>> values = new LinkedHashMap<>();
			for (String f : fields)
				if (known.containsKey(f)) values.put(f, known.get(f).subMap(from, true, to, true));
			if (!values.isEmpty()) rtn.put(sec, values);
		}
		return rtn;
	}
}
