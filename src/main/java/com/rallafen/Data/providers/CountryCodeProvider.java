/*
 * Parses a JSON array of CountryCode objects with Jackson on the first get call and caches the
 * list; later calls ignore their data argument. If parsing throws, the trace is printed, the cache
 * stays null, null is returned, and the next call parses again.
 */
package com.rallafen.Data.providers;

import com.rallafen.Data.CountryCode;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

public class CountryCodeProvider {
    private List<CountryCode> countryCodes;
    private ObjectMapper objectMapper;

    @Inject
    public CountryCodeProvider(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    private void createCountryCodes(String data) {
        try {
            this.countryCodes = objectMapper.readValue(data, objectMapper.getTypeFactory().constructCollectionType(List.class, CountryCode.class));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<CountryCode> get(String data) {
        if(countryCodes==null) {
            createCountryCodes(data);
        }
        return countryCodes;
    }

}
