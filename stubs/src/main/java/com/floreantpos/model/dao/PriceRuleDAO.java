/**
 * Stand-in for the host point-of-sale program, which is not available: written from the plug-in's
 * calls.
 */
package com.floreantpos.model.dao;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Sessions on the host's database: H2 at the URL in the system property pricecalc.db.url, in memory
 * by default, with the price rule tables made from pricecalc.hbm.xml.
 */
public class PriceRuleDAO {
	private static PriceRuleDAO instance = new PriceRuleDAO();
	private static final Logger hibernateLog = Logger.getLogger("org.hibernate");

	static {
		hibernateLog.setLevel(Level.SEVERE);
	}

	private SessionFactory sessionFactory;

	public static PriceRuleDAO getInstance() {
		return instance;
	}

	public synchronized Session createNewSession() {
		if (sessionFactory == null) {
			sessionFactory = new Configuration()
					.setProperty("hibernate.connection.url", System.getProperty("pricecalc.db.url", "jdbc:h2:mem:pricecalc;DB_CLOSE_DELAY=-1"))
					.setProperty("hibernate.connection.driver_class", "org.h2.Driver")
					.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
					.setProperty("hibernate.hbm2ddl.auto", "update")
					.addResource("pricecalc.hbm.xml")
					.buildSessionFactory();
		}
		return sessionFactory.openSession();
	}
}
