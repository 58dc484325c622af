/*
 * Supplies fixed country and location lists in memory, with no database access. Callers take a
 * country id from getCountry and pass it to getLocation to get the locations that belong to it.
 * Each call builds and returns a fresh list.
 */
package com.ixsalin.digitalog.database

import com.ixsalin.digitalog.models.CountryModel
import com.ixsalin.digitalog.models.LocationModel

import java.util.ArrayList

class Hardcode {
    companion object{
        fun getCountry():List<CountryModel>{
            val countries = ArrayList<CountryModel>()
            // Inserting at index 0 and then at countries.size appends in order, giving ten
            // countries sorted by name.
            countries.add(0, CountryModel(14, "Bahrain", "BH", ""))
            countries.add(countries.size, CountryModel(45, "Egypt", "EG", ""))
            // This entry shares the code "AE" with id 130, so codes are not unique and lookups
            // should use the id.
            countries.add(countries.size, CountryModel(153, "Group Logistics", "AE", ""))
            countries.add(countries.size, CountryModel(72, "India", "IN", ""))
            countries.add(countries.size, CountryModel(81, "Jordan", "JO", ""))
            countries.add(countries.size, CountryModel(87, "Kuwait", "KW", ""))
            countries.add(countries.size, CountryModel(89, "Lebanon", "LB", ""))
            countries.add(countries.size, CountryModel(112, "Qatar", "QA", ""))
            countries.add(countries.size, CountryModel(114, "Saudi Arabia", "SA", ""))
            countries.add(countries.size, CountryModel(130, "United Arab Emirates", "AE", ""))
            return countries
        }
        /**
         * Matches country_id against the ids used in getCountry. Because the ids differ, at most
         * one block adds entries. Any other id returns an empty list.
         */
        fun getLocation(country_id: Int):List<LocationModel>{
            val locationsList = ArrayList<LocationModel>()
            // For example, 130 yields four locations with ids 1, 3, 14 and 18, each carrying 130
            // as its country id.
            if (country_id == 130) {
                locationsList.add(locationsList.size, LocationModel(1, "DIP - W/H", 130))
                locationsList.add(locationsList.size, LocationModel(3, "JAFZA - Main W/H", 130))
                locationsList.add(locationsList.size, LocationModel(14, "CGR - W/H", 130))
                locationsList.add(locationsList.size, LocationModel(18, "Dubai - D3 Office", 130))
            }
            if (country_id == 114) {
                locationsList.add(locationsList.size, LocationModel(2, "Jeddah - W/H", 114))
                locationsList.add(locationsList.size, LocationModel(8, "Riyadh - W/H", 114))
                locationsList.add(locationsList.size, LocationModel(9, "Al Khobar - W/H", 114))
            }
            if (country_id == 112) {
                // A call with 112 returns these two, Doha - W/H with id 4 and Doha Office with id
                // 10, in this order.
                locationsList.add(locationsList.size, LocationModel(4, "Doha - W/H", 112))
                locationsList.add(locationsList.size, LocationModel(10, "Doha Office", 112))
            }
            if (country_id == 45) {
                locationsList.add(locationsList.size, LocationModel(5, "Cairo Airport - W/H", 45))
                locationsList.add(locationsList.size, LocationModel(6, "Cairo - W/H", 45))
            }
            if (country_id == 72) {
                locationsList.add(locationsList.size, LocationModel(7, "Bhiwandi Warehouse", 72))
            }
            if (country_id == 87) {
                locationsList.add(locationsList.size, LocationModel(11, "Sulaibiya - W/H", 87))
            }
            if (country_id == 14) {
                locationsList.add(locationsList.size, LocationModel(12, "Sitra", 14))
            }
            if (country_id == 81) {
                locationsList.add(locationsList.size, LocationModel(15, "Amman", 81))
            }
            if (country_id == 89) {
                locationsList.add(locationsList.size, LocationModel(16, "Beirut", 89))
            }
            if (country_id == 153) {
                // This location has the same id as its country, and the same name as the country
                // entry.
                locationsList.add(locationsList.size, LocationModel(17, "Group Logistics", 153))
            }
            return locationsList
        }
    }
}
