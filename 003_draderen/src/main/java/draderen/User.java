package draderen;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class User implements Serializable,DraderenDefines
{
	private String  username;				// El uid es el login de la conta
	private String  password;				// Password
	private String  usersXML;				// Nombre del fichero de contraseñas
	private boolean valid; 					// ¿Es un usuario valido?
	private boolean superuser;				// ¿Tiene todos los privilegios?
	private Element elemUser; 				// Elemento con los datos de este usuario
	private static final String CLASSNAME="User";
	
	/* Log de actividades */
	private LogWriter log;
	
	
	/*******************************************************************************************
	Constructor. Busca en usersXML el usuario con ese username y password.
	*******************************************************************************************/
	public User(String username, String password, LogWriter log)
	{
		valid=false; superuser=false;						 // Inicializar variables
		this.username=username;this.password=password;		 // Asigna variables
		usersXML="/home/draderen/conf/users.xml";				 // Fichero de informacion de usuarios
		this.log=log;
		elemUser=getUserElement(this.username,this.password,usersXML);
		if (elemUser!=null) valid=true;
		if (valid && this.username.equals("administrator")) superuser=true;
	}
	
	//**********************************************************************************
	private Element getUserElement(String username,String password,String xmlUri)
	{
		// Obtiene el documento
		log.println(CLASSNAME+".getUserElement: Starting ...");
		Document doc = myParser.parseDoc(new DOMParserSaveEncoding(),"file://"+xmlUri,log);
		log.println(CLASSNAME+".getUserElement: Document parsed:"+doc);
		if (doc==null) return null;
		Element root = doc.getDocumentElement();  // users root
		log.println(CLASSNAME+".getUserElement: Program Root Element:"+root.getTagName());
		// Busca todos los usuarios
		NodeList users = root.getElementsByTagName("user");
		// TRATAMIENTO 1 USUARIO
		for (int i = 0; i< users.getLength();i++)
			{
			   Element userE = (Element) users.item(i);
			   log.println(CLASSNAME+".getUserElement: User Element:"+userE.getTagName()+", i="+i);
			   // Compruba username y password
			   String username_ = userE.getAttribute("username");
		       String password_ = userE.getAttribute("password");
		       if (username_.equals(username) && password_.equals(password))
		       {
		       		log.println(CLASSNAME+".getUserElement: Nombre del Usuario:"+
		      		userE.getAttribute("name"));
		    	    return userE;
		       } 
			}
		return null;		
	}
	//**********************************************************************************
	public boolean isValid() { return valid; }
	public String getUsername()  { return username; }
	public String getName() { return elemUser.getAttribute("name"); }
}
