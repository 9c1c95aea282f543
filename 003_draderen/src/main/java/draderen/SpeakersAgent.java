package draderen;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SpeakersAgent extends HttpServlet implements DraderenDefines
{
	private static final String CLASSNAME="SpeakersAgent";

	/* Estados de la sesion */
	private static final int AUTH    = 0;
	private static final int EDITION = 1;
	private static final int END     = 2;

	int             state;               /* {AUTH, EDITION, END} */
	HttpSession     session;
	User			user;				 // Usuario identificado
	
	/* Log de actividades */
	LogWriter log;
	
	/*===========================================================================
	doGet
	---------------------------------------------------------------------------*/
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		String username = "";
		String password = "";
		String program  = "";
		boolean cont,end;
		cont=end=false;
		
		/*-- Initialize log */
		try {
			log=new LogWriter(new FileOutputStream("/home/draderen/log/SpeakersAgent.log",true),false);
		} catch (Exception e){
			log=new LogWriter(Writer.nullWriter());
			log.println(CLASSNAME+".doGet: Excepcion:");
			log.println(e);
			e.printStackTrace();
		}
		log.println("SpeakersAgent_________________________ NUEVA PETICION: GET _________________________");
		log.println(CLASSNAME + ".doGet: Starting ...");
		/*------------------------ @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@----------------------- */
		/*-- this strips any parameters that might be supplied */
		/*-- in the url of the call to this servlet, and copy the
		     values to variables */
		/* username */
		if (request.getParameterValues("username")!=null)
			username = request.getParameterValues("username")[0];
		/* password */
		if (request.getParameterValues("password")!=null)
			password=request.getParameterValues("password")[0];
		/* program */
		if (request.getParameterValues("program")!=null)
			program=request.getParameterValues("program")[0];
		/* cont */
		if (request.getParameterValues("cont")!=null)
			{cont=true; end=false;}
		if (request.getParameterValues("end")!=null)
			{end=true; cont=false;}
			
		/*------------------------ @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@----------------------- */	
		/*-- Obtiene la session del usuario (si existe) */	
		session = request.getSession(false); // se puede poner aquí true
		if (session == null)
		{
			log.println(CLASSNAME+".doGet: Session is null. Creating a new one.");
			session = request.getSession(true);
		}
		log.println(CLASSNAME+".doGet: Session Id: "+session.getId());
		
		/*---------------------- @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@------------------------ */
		/*-- Examina la sesion */	
		Integer sessionState = (Integer)session.getValue(session.getId()+".state");
		if (sessionState!=null) 
		{
			state = sessionState.intValue();
			log.println(CLASSNAME+".doGet: State = "+state);
		}
		else 
		{
			state = AUTH;
			log.println(CLASSNAME+".doGet: State is null. Setting value to AUTH");
		}
		// Si Parametros != ""--> Actualiza los datos

		if (username.length()>0)
			session.putValue(session.getId()+".username",username);  // ¿Se sobreescriben cada vez?
		else username = (String) session.getValue(session.getId()+".username");

		if (password.length()>0)
			session.putValue(session.getId()+".password",password);
		else password = (String) session.getValue(session.getId()+".password");

		if (program.length()>0)
			session.putValue(session.getId()+".program",program);
		else program = (String) session.getValue(session.getId()+".program");
		
		log.println(CLASSNAME+".doPost: Parameters yield: \n\t\tusername="+username+"\n\t\tpassword=****"+"\n\t\tprogram="+program+"\n\t\tcont="+cont+"\n\t\tend="+end);
		/*---- Si se ha pulsado el botón [Finalizar] entonces no es un POST sino 
		un GET con el parametro [end]*/
		/* Hay que comprobar esto. Este tramo poede sobrar */
		if (cont && !end)
			if (state==END)
			{	cont=false; state = EDITION;
				session.putValue(session.getId()+".state",new Integer(EDITION));
			}
		if (!cont && end)
			if (state==END) 
			{ state = END;
				session.putValue(session.getId()+".state",new Integer(END));
			}
			
		/*---------------------- @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@------------------------ */
		/*-- Maquina de estados */
		switch(state)
		{
		case AUTH:
			if (doGetAuth(request,response,username,password,program,user)==0)
				session.putValue(session.getId()+".state",new Integer(EDITION));
			else
				session.putValue(session.getId()+".state",new Integer(END));
			break;
		case EDITION:
			if (doGetEdition(request,response,username,password,program,user)==0)
				session.putValue(session.getId()+".state",new Integer(END));
			else
				session.putValue(session.getId()+".state",new Integer(EDITION));
			break;
		case END:
			if (doGetEnd(request,response)==0)
				session.invalidate();
			break;
		default:
			if (doGetAuth(request,response,username,password,program,user)==0)
				session.putValue(session.getId()+".state",new Integer(EDITION));
			else
				session.putValue(session.getId()+".state",new Integer(END));
			break;
		}
		/*-- Cerrar log */
		log.close();
	}
	
	/*===========================================================================
	doPost
	---------------------------------------------------------------------------*/
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		String username = "";
		String password = "";
		String program  =  "";
		boolean cont, end;
		cont=end=false;
		
		/*-- Initialize log */
		try {
			log=new LogWriter(new FileOutputStream("/home/draderen/log/SpeakersAgent.log",true),false);
		} catch (Exception e){
			log=new LogWriter(Writer.nullWriter());
			log.println(CLASSNAME+".doPost: Excepcion:");
			log.println(e);
			e.printStackTrace();
		}
		log.println("SpeakersAgent_________________________ NUEVA PETICION: POST _________________________");
		log.println(CLASSNAME + ".doPost: Starting ...");
		/*-- this strips any params that might be supplied in the */
		/*-- url of the call to this serlet, and copies the values 
		to variables */
		/* username */
		if (request.getParameterValues("username")!=null)
			username = request.getParameterValues("username")[0];
		/* password */
		if (request.getParameterValues("password")!=null)
			password=request.getParameterValues("password")[0];
		/* program */
		if (request.getParameterValues("program")!=null)
			program=request.getParameterValues("program")[0];
		/* cont */
		if (request.getParameterValues("cont")!=null)
			{cont=true; end=false;}
		if (request.getParameterValues("end")!=null)
			{end=true; cont=false;}
			
		/*------------------------ @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@----------------------- */	
		/*-- Obtiene la session del usuario (si existe) */	
		session = request.getSession(false); // se puede poner aquí true
		if (session == null)
		{
			log.println(CLASSNAME+".doPost: Session is null. Creating a new one.");
			session = request.getSession(true);
		}
		log.println(CLASSNAME+".doPost: Session Id: "+session.getId());
		
		/*---------------------- @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@------------------------ */ 
		/*-- Examina la sesion */	
		Integer sessionState = (Integer) session.getValue(session.getId()+".state");
		if (sessionState!=null) 
		{
			state = sessionState.intValue();
			log.println(CLASSNAME+".doPost: State = "+state);
		}
		else 
		{
			state = AUTH;
			log.println(CLASSNAME+".doPost: State is null. Setting value to AUTH");
		}

		// Si Parametros != ""--> Actualiza los datos
		if (username.length()>0)
			session.putValue(session.getId()+".username",username);  // ¿Se sobreescriben cada vez?
		else username = (String) session.getValue(session.getId()+".username");

		if (password.length()>0)
			session.putValue(session.getId()+".password",password);
		else password = (String) session.getValue(session.getId()+".password");

		if (program.length()>0)
			session.putValue(session.getId()+".program",program);
		else program = (String) session.getValue(session.getId()+".program");
			
		log.println(CLASSNAME+".doPost: Parameters yield: \n\t\tusername="+username+"\n\t\tpassword=****"+"\n\t\tprogram="+program+"\n\t\tcont="+cont+"\n\t\tend="+end);

		/*---------------------- @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ ----------------------- */
		/*-- Maquina de estados */
		switch(state)
		{
		case AUTH:
			if (doGetAuth(request,response,username,password,program,user)==0)
				session.putValue(session.getId()+".state",new Integer(EDITION));
			else
				session.putValue(session.getId()+".state",new Integer(END));
			break;
		case END:
			if (doPostEnd(request,response,username,password,program,user)==0)
				;
			else 
				session.putValue(session.getId()+".state",new Integer(EDITION));
			break;
		default:
			if (doGetAuth(request,response,username,password,program,user)==0)
				session.putValue(session.getId()+".state",new Integer(EDITION));
			else 
				session.putValue(session.getId()+".state",new Integer(END));
			break;
		}
		/*-- Cerrar log */
		log.close();
	}

	public String getServletInfo()
	{
		return "DRADEREN Speaker's Agent";
	}
	

	
	/*===========================================================================
	doGetAuth(): Lee el HTML de SpeakersAgentAuthForm.html y lo devuelve tal cual
	---------------------------------------------------------------------------*/
	private int doGetAuth(HttpServletRequest request, HttpServletResponse response,String username, String password,String program, User user)
	{	
		log.println(CLASSNAME+".doGetEdition: Starting... ");
		
		/*-- Comprueba si se pasaron los parámetros (username y password) */
		/*-- Si los datos vienen ya con el General Servlet Request, comprueba
			 si estan autorizados*/
		if (username!=null && password!=null)
		{
			user = new User(username,password,log);  
	    	// Comprueba si es un usuario válido
			if (user.isValid()) 
				{ doGetEdition(request,response,username,password,program,user); return -1;}
		}
		/*-- Si no hay parametros complementa la autorización (servido estatico) */
		/*-- Escribe un HTML pidiendo la identidad */
		try {
			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			Copier.copy(new BufferedReader(new InputStreamReader(new FileInputStream("/home/draderen/conf/SpeakersAgentAuthForm.html"))),out,log);
		} catch (Exception e){
			log.println(CLASSNAME+".doGetAuth: Excepcion:");
			log.println(e);
			e.printStackTrace();
		}
		return 0;
	}

	
	/*===========================================================================
	doGetEdition()
	---------------------------------------------------------------------------*/
	private int doGetEdition(HttpServletRequest request, HttpServletResponse response, String username, String password, String program,User user)
	{
		log.println(CLASSNAME+".doGetEdition: Starting... ");
		/*-- Comprueba si se pasaron los parámetros (username y password) y si ya 
		 esta autorizado */
		if (username!=null && password!=null)
		{
			user = new User(username,password,log);  
	    	
			if (user.isValid()) 
			{
				/*-- Devuelve el HTML que permite editar el perfil de usuario
				     de los ponentes */
				if ( request.getParameterValues("program")!=null)
					program=request.getParameterValues("program")[0];
				else program = (String) session.getValue(session.getId()+".program");
				// Extrae el programa del index.
				try {
					Program program_ = new Program(program,log);
					SpeakersForm s = new SpeakersForm(user.getUsername(), program_,log);
					response.setContentType("text/html");
					response.getWriter().println(	"<html>"+
													"<title>DIT-DRADEREN: Gestión de Eventos de ISABEL</title>"+
													"<body "+
													"bgcolor=\"#ffffff\" "+
													"background=\"../~draderen/img/bwbackg.gif\" "+
													"text=\"#000000\" "+
													"link=\"#0000ff\" "+
													"vlink=\"#0000a0\" "+
													"alink=\"#ff0000\">"+
													"<h1><center><font color=\"#e00000\" size=+20>"+
													"DRADEREN SPEAKER'S AGENT<br></font></center></h1>"+
													"<center><p><br>Bienvenido, D. <b>"+user.getName()+"</b>"+
													"</center>"+
													"<p><br>" +
													"<ul>A continuaci&oacute;n se presentan sus intervenciones.</ul>\n"+
													"<ul>Para guardar los cambios pulse el bot&oacute;n [Enviar]</ul>\n"+
													"<ul>El botón [Enviar] sólo guarda los cambios de una intervención.</ul>\n"+
													"</br>"+
													"<p>"+
													"<i><font color=\"#208020\">"+
													program_.getRoot().getAttribute("title")+"<br>"+
													program_.getRoot().getAttribute("location")+"<br>"+
													program_.getRoot().getAttribute("date")+"<br>"+
													"</font></i>"+
													s.toHTMLForm()+
													"</body>"+
													"</html>");												 
				} catch (Exception e){
					log.println(CLASSNAME+".doGetEdition: Excepcion:");
					log.println(e);
					e.printStackTrace();
				}
				return 0;
			}
		}
		/*-- Si no hay parametros da informa de que no está autorizado */
		// "Bad username or password"
		doGetAuth(request,response,username,password,program,user);
		return -1;
	}
	

	
	/*===========================================================================
	doGetEnd(): Concluye la edicion y maqueta un HTML avisando de que se han
				guardado los cambios 
		 
	---------------------------------------------------------------------------*/
	private int doGetEnd(HttpServletRequest request, HttpServletResponse response)
	{
		log.println(CLASSNAME+".doGetEnd: Starting... ");
		
		//Escribe un HTML diciendo que se ha completado la edicion
		try {
			response.setContentType("text/html");
			PrintWriter out=response.getWriter();
			Copier.copy(new BufferedReader(new InputStreamReader(new FileInputStream("/home/draderen/conf/SpeakersAgentGetEnd.html"))),out,log);
		} catch (Exception e){
			log.println(CLASSNAME+".doGetEnd: Excepcion:");
			log.println(e);
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}

	
	/*===========================================================================
	doPostEnd():
	---------------------------------------------------------------------------*/
	private int doPostEnd(HttpServletRequest request,HttpServletResponse response,String username,String password,String program,User user)
	{
		log.println(CLASSNAME+".doPostEnd: Starting... ");
		/*-- Comprueba si se pasaron los parámetros (username y password) y si ya 
		 esta autorizado */
		if (username!=null && password!=null)
		{
			user = new User(username,password,log);  
	    	
			if (user.isValid()) 
			{
				if ( request.getParameterValues("program")!=null)
						program=request.getParameterValues("program")[0];
				else program = (String) session.getValue(session.getId()+".program");
					
				// Extrae el programa del index.
				try {
					Program program_ = new Program(program,log);
					SpeakersForm s = new SpeakersForm(user.getUsername(), program_,log);
					// Leer el CGI
					response.setContentType("text/html");
					PrintWriter out = response.getWriter();
					// Comprueba si es "multipart" y se obtiene el boundary
					String contentType = request.getHeader("content-type");
					log.println(CLASSNAME+".doPostEnd: Content-type: "+contentType);
					StringTokenizer st = new StringTokenizer(contentType,"; ,",false);
					if (st.countTokens()==2 && st.nextToken().trim().equalsIgnoreCase("multipart/form-data") )
					{
						String boundary = st.nextToken(); 
						st = new StringTokenizer(boundary,"=");
						if (st.countTokens()==2 && st.nextToken().trim().equalsIgnoreCase("boundary"))
						{
							// Obtiene el boundary
							boundary = st.nextToken();
							// Lee los datos 
							s.setResponse(new MultipartDocument(request.getInputStream(),boundary,log));
							////////////// PARSE ///////////
							if (s.updateProgram()!=0)
							{
								out.println(HTMLFormatError("La respuesta enviada por su navegador no se ha podido procesar."));
								return -1;
							}
							////////////// POST ////////////
							if (Copier.copy(new BufferedReader(new InputStreamReader(new FileInputStream("/home/draderen/conf/SpeakersAgentPostEnd.html"))),out,log)!=0)
							{
								out.println(HTMLFormatError("La respuesta enviada por su navegador no se ha podido procesar."));
								return -1;
							}
							////////////// PUBLISHING //////
							if (Copier.copy(new BufferedReader(new InputStreamReader(new FileInputStream("/home/draderen/conf/SpeakersAgentPostEnd.html"))),out,log)!=0)
							{
							}
							return 0;  
						}
					}
					// Si llega aquí es que hay errores de formato
					out.println(HTMLFormatError("La respuesta enviada por su navegador no se ha podido procesar."));

				} catch (Exception e){
					log.println(CLASSNAME+".doPostEnd: Excepcion:");
					log.println(e);
					e.printStackTrace();
					return -1;
				}
			}
		}
		/*-- Si no hay parametros da informa de que no está autorizado */
		// "Bad username or password"
		doGetAuth(request,response,username,password,program,user);
		return -1;
	}
	
	/*===========================================================================
	HttpFormatearError
	---------------------------------------------------------------------------*/	
	private String HTMLFormatError(String error)
	{
		String html="";
		html+="<html>";
		html+="<title>DIT-DRADEREN: Gestión de Eventos de ISABEL</title>";
		html+="<body ";
		html+="bgcolor=\"#ffffff\" ";
		html+="background=\"../~draderen/img/bwbackg.gif\" ";
		html+="text=\"#000000\" ";
		html+="link=\"#0000ff\" ";
		html+="vlink=\"#0000a0\" ";
		html+="alink=\"#ff0000\">";
		html+="<h1><center><font color=\"#e00000\" size=+20>";
		html+="DRADEREN SPEAKER'S AGENT<br>";
		html+="<p>";
		html+="<br>Error: "+error+"<br>";
		html+="Consulte al administrador: <a href=\"mailto:soporte@eventos.example\">soporte@eventos.example</a>";
		html+="</font></center></h1>";
		html+="</body>";
		html+="</html>";
		return html;
	}
}
