/*
 * Sends an HTTP GET through the shared JsonRequest to a fixed host plus the given suffix,
 * returning the response text.
 */
package com.quasaria.eggplant.my.upate_version;

public class JsonBean {
	  private JsonRequest req = new JsonRequest();
		
	public String Updata(String post)
	{
		
		// The suffix is appended unchanged, so it should start with a path separator.
		String res = req.httpGet("http://openapi.app.example"+post);
	
		return res;
	}
}
