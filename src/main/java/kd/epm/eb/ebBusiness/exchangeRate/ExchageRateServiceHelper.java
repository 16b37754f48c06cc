package kd.epm.eb.ebBusiness.exchangeRate;

import kd.bos.orm.query.QFilter;

public class ExchageRateServiceHelper {
    /**
     * Adds the conditions that leave out the members of exchange-rate plans. This build's schema
     * holds no exchange-rate plan, so there is no member to leave out and the filter stays as it is.
     */
    public static void delExchangeRatePlanFilter(QFilter filter, String entity) {
    }
}
