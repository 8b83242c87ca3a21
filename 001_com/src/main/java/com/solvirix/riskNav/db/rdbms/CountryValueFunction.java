/*
 * Maps a country entry to its custom code, the current value that getCustom returns, wherever a
 * CountryEntry-to-String function is needed.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.Function;

class CountryValueFunction implements Function<CountryEntry, String>
{
    final CountryCodeManager countryCodeManager;


    /*package*/ CountryValueFunction(CountryCodeManager countryCodeManager)
    {
        super();
        this.countryCodeManager = countryCodeManager;
    }


    @Override
    public String apply(CountryEntry value)
    {
        return (value.getCustom());
    }



}
