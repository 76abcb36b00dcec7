package business.user;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Named;

/**
 * Demo accounts are created when this bean is started at deployment.
 */
@Named("DemoManager")
@Singleton
@Startup
public class DemoManager {

	@EJB
	PersonManager personManager;

	@PostConstruct
	private void runDemos() {
		personManager.demo();
	}
}
