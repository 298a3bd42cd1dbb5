/*
 * Runs the plain HTTP login task and the HTTPS token task on one cached thread pool. Each task's
 * Future is kept in fl so that stop, the shutdown hook and the cleanup in main can cancel it with
 * interruption. main starts both tasks, registers the hook, and reads console lines until "stop"
 * or a read error. myFriends and friends_inited are volatile fields shared across threads; the
 * HTTPS handler writes them after a login.
 */
package net.pelnelor.socialnetwork;

import com.restfb.Connection;
import com.restfb.types.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class HybridHttpServer {
	
	protected static HybridHttpServer singleton;


	protected HybridHttpServer() {
	}
	
	public static synchronized void start() {
		// The null check makes repeated calls start the tasks only once; if a submission throws,
		// singleton stays null so a later call tries again.
		if (null == singleton) {
			try {
				fl.add(exec.submit(new PlainHttpServerTask()));
				fl.add(exec.submit(new SSLHttpServerTask()));
				singleton = new HybridHttpServer();
			} catch (Throwable t) {
				singleton = null;
			}
		}
	}
	
	public static synchronized void stop() {
		// shutdown only refuses new tasks; cancel(true) interrupts the running server loops, which
		// check Thread.interrupted every 200 ms and then stop their servers.
		exec.shutdown();
		
		for (Future<?> f : fl) {
			f.cancel(true);
		}
	}

	
	
	static List<Future<?>> fl = new ArrayList<Future<?>>();
	static ExecutorService exec = Executors.newCachedThreadPool();
	public static volatile Connection<User> myFriends = null;
	public static volatile boolean friends_inited = false;

	static class HybridHttpServerShutdownHook extends Thread {

		public HybridHttpServerShutdownHook() {
		}

		@Override
		public void run() {
			
			try {
				Thread.currentThread().setName("SHUTDOWNHOOK: TID-"+Thread.currentThread().getId());
				exec.shutdown();
				for (Future<?> f : fl) {
					f.cancel(true);
				}
			} catch (Exception any) {
				any.printStackTrace();
			}finally {
				try {
					// The one-second pause gives the interrupted tasks time to reach their finally
					// blocks and stop their servers, while the JVM waits for this hook.
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	
	
	public static void main(String[] args) {
		fl.add(exec.submit(new PlainHttpServerTask()));
		fl.add(exec.submit(new SSLHttpServerTask()));
		Runtime.getRuntime().addShutdownHook(new HybridHttpServerShutdownHook());
		
		System.out.println("Type stop or use ctrl-c to terminate the service. ctrl-c not work in Eclipse");
		String condition = "";
		// equalsIgnoreCase lets "STOP" or "Stop" end the loop.
		while(!condition.equalsIgnoreCase("stop")) {
			try {
				Scanner scanner = new Scanner(System.in);
				condition = scanner.nextLine();
			} catch (Throwable t) {
				t.printStackTrace();
				// A read failure, such as NoSuchElementException when standard input is closed,
				// ends the loop as if "stop" had been typed.
				condition = "stop";
			}
		}
		
		// cleanup
		exec.shutdown();
		for (Future<?> f : fl) {
			f.cancel(true);
		}
	}
	

}
