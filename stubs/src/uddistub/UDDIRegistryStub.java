/*
 * Serves an in-memory UDDI v1 registry over loopback HTTP. Each request body is parsed, dispatched
 * on the local name of the Body's first element, and answered inside a SOAP envelope, with every
 * error turned into a Fault.
 */
package uddistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * STAND-IN, NOT PART OF THE PRODUCT. A small in-memory UDDI v1 registry for the tests and local runs,
 * written from the messages the electric.uddi client sends and the replies it reads. It really
 * stores, finds, details and deletes businesses, services, bindings and tModels, hands out and
 * checks auth tokens, and answers errors as SOAP Faults carrying a dispositionReport (HTTP 500).
 * Served over HTTP on 127.0.0.1 with the JDK server: inquiry at /uddi/inquire, publish at
 * /uddi/publish. Nothing is kept after it stops.
 *
 * Deviation: get_businessDetailExt answers businessEntity children directly (no businessEntityExt
 * wrapper), the shape the client reads.
 */
public final class UDDIRegistryStub
{
  static final String UDDI = "urn:uddi-org:api";
  static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
  static final String OPERATOR = "uddi-stand-in";
  static final Map<Integer, String> CODES = Map.of( 0, "E_success", 10050, "E_unsupported", 10120, "E_authTokenRequired",
    10140, "E_userMismatch", 10150, "E_unknownUser", 10210, "E_invalidKeyPassed", 10500, "E_fatalError" );

  /**
   * Starts the stand-in by hand: port [user password]; it prints its two URLs.
   */
  public static void main( String[] args ) throws Exception
  {
    UDDIRegistryStub stub = new UDDIRegistryStub( args.length > 0 ? Integer.parseInt( args[ 0 ] ) : 0 );
    stub.addUser( args.length > 2 ? args[ 1 ] : "user", args.length > 2 ? args[ 2 ] : "password" );
    System.out.println( "UDDI stand-in: inquiry " + stub.getInquiryURL() + " publish " + stub.getPublishURL() );
  }

  /**
   * Binds to the loopback address and starts serving at once; both URLs take every message.
   */
  public UDDIRegistryStub( int port ) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware( true );
    builder = factory.newDocumentBuilder();
    transformer = TransformerFactory.newInstance().newTransformer();
    store = builder.newDocument();
    server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), port ), 0 );
    server.createContext( "/uddi/", this::serve );
    server.start();
  }

  public synchronized void addUser( String user, String password )
  {
    users.put( user, password );
  }

  public String getInquiryURL()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/uddi/inquire";
  }

  public String getPublishURL()
  {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/uddi/publish";
  }

  public void stop()
  {
    server.stop( 0 );
  }

  //
  // HTTP and SOAP
  //

  synchronized void serve( HttpExchange exchange ) throws IOException
  {
    int status = 200;
    Document out = builder.newDocument();
    Element envelope = (Element)out.appendChild( out.createElement( "Envelope" ) );
    envelope.setAttribute( "xmlns", SOAP );
    Element body = append( out, envelope, "Body" );
    try
    {
      // The SOAPAction header and the generic version attribute are never checked. UDDI v1, by
      // contrast, requires an empty SOAPAction and answers an unknown generic with
      // E_unrecognizedVersion.
      Element request = builder.parse( exchange.getRequestBody() ).getDocumentElement();
      body.appendChild( dispatch( children( child( request, "Body" ), null ).get( 0 ), out ) );
    }
    catch( Fault fault )
    {
      status = 500;
      body.appendChild( fault( out, fault.errno, fault.getMessage() ) );
    }
    catch( Exception e )
    {
      status = 500;
      body.appendChild( fault( out, 10500, String.valueOf( e ) ) );
    }

    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    try
    {
      transformer.transform( new DOMSource( out ), new StreamResult( xml ) );
    }
    catch( Exception e )
    {
      throw new IOException( e );
    }

    byte[] bytes = xml.toByteArray();
    exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=utf-8" );
    exchange.sendResponseHeaders( status, bytes.length );
    try( OutputStream stream = exchange.getResponseBody() )
    {
      stream.write( bytes );
    }
  }

  Element dispatch( Element request, Document out ) throws Exception
  {
    String op = localName( request );
    switch( op )
    {
      case "find_business": return found( request, out, "businessList", "businessInfos", select( request, businesses.values() ) );
      case "find_service": return findServices( request, out );
      case "find_binding": return findBindings( request, out );
      case "find_tModel": return found( request, out, "tModelList", "tModelInfos", select( request, tModels.values() ) );
      case "get_businessDetail": return details( request, out, "businessDetail", "businessKey", businesses );
      case "get_businessDetailExt": return details( request, out, "businessDetailExt", "businessKey", businesses );
      case "get_serviceDetail": return details( request, out, "serviceDetail", "serviceKey", services );
      case "get_bindingDetail": return details( request, out, "bindingDetail", "bindingKey", bindings );
      case "get_tModelDetail": return details( request, out, "tModelDetail", "tModelKey", tModels );
      case "get_authToken": return getAuthToken( request, out );
    }

    // every other publish message carries a live token
    String token = text( child( request, "authInfo" ) );
    // Tokens stay valid until discard_authToken or until the server stops. A UDDI registry may
    // expire them and answer E_authTokenExpired, which never happens here.
    String user = tokens.get( token );
    if( user == null )
      throw new Fault( 10120, "missing, unknown or discarded authInfo" );

    switch( op )
    {
      case "discard_authToken": tokens.remove( token ); return report( out, 0, "" );
      case "save_business": return saveBusinesses( request, user, out );
      case "save_service": return saveServices( request, user, out );
      case "save_binding": return saveBindings( request, user, out );
      case "save_tModel": return saveTModels( request, user, out );
      case "delete_business": return delete( request, user, out, "businessKey", businesses );
      case "delete_service": return delete( request, user, out, "serviceKey", services );
      case "delete_binding": return delete( request, user, out, "bindingKey", bindings );
      // Deleting a tModel removes it here, so get_tModelDetail then fails with E_invalidKeyPassed.
      // UDDI instead hides a deleted tModel from find_tModel but still returns it by key.
      case "delete_tModel": return delete( request, user, out, "tModelKey", tModels );
      case "get_registeredInfo": return getRegistered( user, out );
    }

    throw new Fault( 10050, op + " is not supported" );
  }

  //
  // publish
  //

  Element getAuthToken( Element request, Document out ) throws Fault
  {
    String user = request.getAttribute( "userID" );
    String password = users.get( user );
    if( password == null || !password.equals( request.getAttribute( "cred" ) ) )
      throw new Fault( 10150, "unknown user or wrong password" );

    String token = UUID.randomUUID().toString();
    tokens.put( token, user );
    Element reply = reply( out, "authToken" );
    append( out, reply, "authInfo" ).setTextContent( token );
    return reply;
  }

  Element saveBusinesses( Element request, String user, Document out ) throws Fault
  {
    // uploadRegister, which UDDI v1 defines for saving from a fetched document, is refused here
    // with E_unsupported.
    if( child( request, "uploadRegister" ) != null )
      throw new Fault( 10050, "uploadRegister is not supported" );

    // check every key first, so a refused request changes nothing
    List<Element> entities = children( request, "businessEntity" );
    for( Element business : entities )
    {
      owned( businesses, business.getAttribute( "businessKey" ), user, true );
      for( Element service : children( child( business, "businessServices" ), "businessService" ) )
        checkService( service, user );
    }

    Element reply = reply( out, "businessDetail" );
    for( Element business : entities )
    {
      // the new version replaces the services (and their bindings) of the old one
      String key = newKey( business.getAttribute( "businessKey" ), "" );
      for( Entry service : nested( services, lower( key ) ) )
        remove( services, service.key );

      Entry entry = put( businesses, business, "businessKey", key, user, null, "businessServices" );
      entry.element.setAttribute( "authorizedName", user );
      entry.element.setAttribute( "operator", OPERATOR );
      for( Element service : children( child( business, "businessServices" ), "businessService" ) )
        putService( service, key, user );
      reply.appendChild( render( out, entry ) );
    }

    return reply;
  }

  Element saveServices( Element request, String user, Document out ) throws Fault
  {
    List<Element> entities = children( request, "businessService" );
    for( Element service : entities )
    {
      owned( businesses, service.getAttribute( "businessKey" ), user, false );
      checkService( service, user );
    }

    Element reply = reply( out, "serviceDetail" );
    for( Element service : entities )
      reply.appendChild( render( out, putService( service, service.getAttribute( "businessKey" ), user ) ) );

    return reply;
  }

  Element saveBindings( Element request, String user, Document out ) throws Fault
  {
    List<Element> entities = children( request, "bindingTemplate" );
    for( Element binding : entities )
    {
      owned( services, binding.getAttribute( "serviceKey" ), user, false );
      owned( bindings, binding.getAttribute( "bindingKey" ), user, true );
    }

    Element reply = reply( out, "bindingDetail" );
    for( Element binding : entities )
      reply.appendChild( render( out, putBinding( binding, binding.getAttribute( "serviceKey" ), user ) ) );

    return reply;
  }

  Element saveTModels( Element request, String user, Document out ) throws Fault
  {
    if( child( request, "uploadRegister" ) != null )
      throw new Fault( 10050, "uploadRegister is not supported" );

    List<Element> entities = children( request, "tModel" );
    for( Element tModel : entities )
      owned( tModels, tModel.getAttribute( "tModelKey" ), user, true );

    Element reply = reply( out, "tModelDetail" );
    for( Element tModel : entities )
    {
      Entry entry = put( tModels, tModel, "tModelKey", newKey( tModel.getAttribute( "tModelKey" ), "uuid:" ), user, null, null );
      entry.element.setAttribute( "authorizedName", user );
      entry.element.setAttribute( "operator", OPERATOR );
      reply.appendChild( render( out, entry ) );
    }

    return reply;
  }

  /**
   * A business takes its services with it and a service its bindings.
   */
  Element delete( Element request, String user, Document out, String keyName, Map<String, Entry> map ) throws Fault
  {
    List<Element> keys = children( request, keyName );
    for( Element key : keys )
      owned( map, text( key ), user, false );

    for( Element key : keys )
      remove( map, lower( text( key ) ) );

    return report( out, 0, "" );
  }

  Element getRegistered( String user, Document out )
  {
    Element reply = reply( out, "registeredInfo" );
    Element infos = append( out, reply, "businessInfos" );
    for( Entry entry : businesses.values() )
      if( entry.owner.equals( user ) )
        infos.appendChild( info( out, entry ) );

    infos = append( out, reply, "tModelInfos" );
    for( Entry entry : tModels.values() )
      if( entry.owner.equals( user ) )
        infos.appendChild( info( out, entry ) );

    return reply;
  }

  void checkService( Element service, String user ) throws Fault
  {
    owned( services, service.getAttribute( "serviceKey" ), user, true );
    for( Element binding : children( child( service, "bindingTemplates" ), "bindingTemplate" ) )
      owned( bindings, binding.getAttribute( "bindingKey" ), user, true );
  }

  /**
   * An empty key is allowed when it means "new"; any other key must exist and belong to user.
   */
  void owned( Map<String, Entry> map, String key, String user, boolean emptyIsNew ) throws Fault
  {
    if( !( emptyIsNew && key.isEmpty() ) && !lookup( map, key ).owner.equals( user ) )
      throw new Fault( 10140, key + " belongs to another publisher" );
  }

  Entry putService( Element service, String businessKey, String user )
  {
    String key = newKey( service.getAttribute( "serviceKey" ), "" );
    for( Entry binding : nested( bindings, lower( key ) ) )
      remove( bindings, binding.key );

    Entry entry = put( services, service, "serviceKey", key, user, lower( businessKey ), "bindingTemplates" );
    entry.element.setAttribute( "businessKey", businessKey );
    for( Element binding : children( child( service, "bindingTemplates" ), "bindingTemplate" ) )
      putBinding( binding, key, user );

    return entry;
  }

  Entry putBinding( Element binding, String serviceKey, String user )
  {
    Entry entry = put( bindings, binding, "bindingKey", newKey( binding.getAttribute( "bindingKey" ), "" ), user, lower( serviceKey ), null );
    entry.element.setAttribute( "serviceKey", serviceKey );
    return entry;
  }

  /**
   * Stores a copy of element under key; the nested entities of the wrapper child are kept in
   * their own map, so only the empty wrapper stays in the copy.
   */
  Entry put( Map<String, Entry> map, Element element, String keyName, String key, String owner, String parent, String wrapper )
  {
    Element stored = (Element)store.importNode( element, true );
    stored.setAttribute( keyName, key );
    Element holder = wrapper == null ? null : child( stored, wrapper );
    while( holder != null && holder.hasChildNodes() )
      holder.removeChild( holder.getFirstChild() );

    Entry entry = new Entry();
    entry.element = stored;
    entry.key = lower( key );
    entry.owner = owner;
    entry.parent = parent;
    entry.sequence = ++sequence;
    map.put( entry.key, entry );
    return entry;
  }

  void remove( Map<String, Entry> map, String key )
  {
    map.remove( key );
    if( map == businesses )
      for( Entry service : nested( services, key ) )
        remove( services, service.key );
    if( map == services )
      for( Entry binding : nested( bindings, key ) )
        remove( bindings, binding.key );
  }

  //
  // inquiry
  //

  Element findServices( Element request, Document out ) throws Fault
  {
    String businessKey = request.getAttribute( "businessKey" );
    // An empty businessKey searches every service here, whereas UDDI v1 requires find_service to
    // carry a businessKey.
    Collection<Entry> scope = businessKey.isEmpty() ? services.values() : nested( services, lookup( businesses, businessKey ).key );
    return found( request, out, "serviceList", "serviceInfos", select( request, scope ) );
  }

  Element findBindings( Element request, Document out ) throws Fault
  {
    Entry service = lookup( services, request.getAttribute( "serviceKey" ) );
    List<Entry> hits = select( request, nested( bindings, service.key ) );
    Element reply = reply( out, "bindingDetail" );
    truncate( request, hits );
    for( Entry hit : hits )
      reply.appendChild( render( out, hit ) );

    return reply;
  }

  Element found( Element request, Document out, String root, String wrapper, List<Entry> hits )
  {
    Element reply = reply( out, root );
    Element infos = append( out, reply, wrapper );
    if( truncate( request, hits ) )
      infos.setAttribute( "truncated", "true" );

    for( Entry hit : hits )
      infos.appendChild( info( out, hit ) );

    return reply;
  }

  Element details( Element request, Document out, String root, String keyName, Map<String, Entry> map ) throws Fault
  {
    Element reply = reply( out, root );
    for( Element key : children( request, keyName ) )
      reply.appendChild( render( out, lookup( map, text( key ) ) ) );

    return reply;
  }

  /**
   * Entries of scope that meet every criterion of the request, sorted as its findQualifiers say.
   */
  List<Entry> select( Element request, Collection<Entry> scope )
  {
    Set<String> qualifiers = new HashSet<>();
    for( Element qualifier : children( child( request, "findQualifiers" ), "findQualifier" ) )
      qualifiers.add( text( qualifier ) );

    List<Entry> hits = new ArrayList<>();
    for( Entry entry : scope )
      if( matches( request, entry, qualifiers ) )
        hits.add( entry );

    boolean byDate = qualifiers.contains( "sortByDateAsc" ) || qualifiers.contains( "sortByDateDesc" );
    Comparator<Entry> order = byDate ? Comparator.comparingLong( entry -> entry.sequence )
      : Comparator.comparing( entry -> text( child( entry.element, "name" ) ), String.CASE_INSENSITIVE_ORDER );
    if( qualifiers.contains( byDate ? "sortByDateDesc" : "sortByNameDesc" ) )
      order = order.reversed();

    hits.sort( order );
    return hits;
  }

  boolean matches( Element request, Entry entry, Set<String> qualifiers )
  {
    Element name = child( request, "name" );
    if( name != null && !nameMatches( text( name ), text( child( entry.element, "name" ) ), qualifiers ) )
      return false;
    if( !bagMatches( child( request, "identifierBag" ), child( entry.element, "identifierBag" ), false ) )
      return false;
    if( !bagMatches( child( request, "categoryBag" ), child( entry.element, "categoryBag" ), true ) )
      return false;

    List<Element> tModelKeys = children( child( request, "tModelBag" ), "tModelKey" );
    Set<String> present = tModelKeys.isEmpty() ? null : tModelKeys( entry );
    for( Element key : tModelKeys )
      if( !present.contains( lower( text( key ) ) ) )
        return false;

    List<Element> urls = children( child( request, "discoveryURLs" ), "discoveryURL" );
    for( Element url : urls )
      for( Element have : children( child( entry.element, "discoveryURLs" ), "discoveryURL" ) )
        if( text( url ).equals( text( have ) ) && ( url.getAttribute( "useType" ).isEmpty() || url.getAttribute( "useType" ).equals( have.getAttribute( "useType" ) ) ) )
          return true;

    return urls.isEmpty();
  }

  /**
   * Leftmost (prefix) match unless exactNameMatch, ignoring case unless caseSensitiveMatch.
   */
  static boolean nameMatches( String pattern, String name, Set<String> qualifiers )
  {
    if( !qualifiers.contains( "caseSensitiveMatch" ) )
    {
      pattern = pattern.toLowerCase();
      name = name.toLowerCase();
    }

    return qualifiers.contains( "exactNameMatch" ) ? name.equals( pattern ) : name.startsWith( pattern );
  }

  /**
   * A keyedReference matches on keyValue, and on tModelKey when both sides have one; all must
   * match for a categoryBag, one for an identifierBag. An absent or empty bag matches all.
   */
  static boolean bagMatches( Element bag, Element have, boolean all )
  {
    List<Element> wanted = children( bag, "keyedReference" );
    for( Element reference : wanted )
    {
      boolean found = false;
      for( Element candidate : children( have, "keyedReference" ) )
      {
        String key = reference.getAttribute( "tModelKey" ), candidateKey = candidate.getAttribute( "tModelKey" );
        found |= reference.getAttribute( "keyValue" ).equals( candidate.getAttribute( "keyValue" ) )
          && ( key.isEmpty() || candidateKey.isEmpty() || key.equalsIgnoreCase( candidateKey ) );
      }

      if( found != all )
        return found;
    }

    return wanted.isEmpty() || all;
  }

  /**
   * The tModel keys of the bindings under entry (lower case).
   */
  Set<String> tModelKeys( Entry entry )
  {
    Set<String> keys = new HashSet<>();
    String kind = localName( entry.element );
    if( kind.equals( "bindingTemplate" ) )
      for( Element info : children( child( entry.element, "tModelInstanceDetails" ), "tModelInstanceInfo" ) )
        keys.add( lower( info.getAttribute( "tModelKey" ) ) );
    else
      for( Entry below : nested( kind.equals( "businessEntity" ) ? services : bindings, entry.key ) )
        keys.addAll( tModelKeys( below ) );

    return keys;
  }

  boolean truncate( Element request, List<Entry> hits )
  {
    String maxRows = request.getAttribute( "maxRows" );
    int max = maxRows.isEmpty() ? 0 : Integer.parseInt( maxRows.trim() );
    if( max <= 0 || hits.size() <= max )
      return false;

    hits.subList( max, hits.size() ).clear();
    return true;
  }

  //
  // output
  //

  /**
   * The stored entity with its nested services or bindings put back in place.
   */
  Element render( Document out, Entry entry )
  {
    Element element = (Element)out.importNode( entry.element, true );
    String kind = localName( element );
    if( kind.equals( "businessEntity" ) )
      renderNested( out, element, "businessServices", services, entry.key );
    else if( kind.equals( "businessService" ) )
      renderNested( out, element, "bindingTemplates", bindings, entry.key );

    return element;
  }

  void renderNested( Document out, Element element, String wrapper, Map<String, Entry> map, String parent )
  {
    List<Entry> entries = nested( map, parent );
    Element holder = child( element, wrapper );
    if( holder == null && !entries.isEmpty() )
      holder = append( out, element, wrapper );
    for( Entry entry : entries )
      holder.appendChild( render( out, entry ) );
  }

  /**
   * businessInfo (with its serviceInfos), serviceInfo or tModelInfo of an entry.
   */
  Element info( Document out, Entry entry )
  {
    String kind = localName( entry.element );
    Element info;
    if( kind.equals( "businessEntity" ) )
      info = out.createElement( "businessInfo" );
    else if( kind.equals( "businessService" ) )
      info = out.createElement( "serviceInfo" );
    else
      info = out.createElement( "tModelInfo" );

    for( String key : new String[]{ "serviceKey", "businessKey", "tModelKey" } )
      if( entry.element.hasAttribute( key ) )
        info.setAttribute( key, entry.element.getAttribute( key ) );

    info.appendChild( out.importNode( child( entry.element, "name" ), true ) );
    if( kind.equals( "businessEntity" ) )
    {
      for( Element description : children( entry.element, "description" ) )
        info.appendChild( out.importNode( description, true ) );
      Element infos = append( out, info, "serviceInfos" );
      for( Entry service : nested( services, entry.key ) )
        infos.appendChild( info( out, service ) );
    }

    return info;
  }

  static Element reply( Document out, String name )
  {
    Element reply = out.createElement( name );
    reply.setAttribute( "xmlns", UDDI );
    reply.setAttribute( "generic", "1.0" );
    reply.setAttribute( "operator", OPERATOR );
    return reply;
  }

  static Element report( Document out, int errno, String info )
  {
    Element report = reply( out, "dispositionReport" );
    Element result = append( out, report, "result" );
    result.setAttribute( "errno", Integer.toString( errno ) );
    Element errInfo = append( out, result, "errInfo" );
    errInfo.setAttribute( "errCode", CODES.get( errno ) );
    errInfo.setTextContent( info );
    return report;
  }

  static Element fault( Document out, int errno, String info )
  {
    Element fault = out.createElement( "Fault" );
    append( out, fault, "faultcode" ).setTextContent( errno == 10500 ? "Server" : "Client" );
    append( out, fault, "faultstring" ).setTextContent( info );
    append( out, fault, "detail" ).appendChild( report( out, errno, info ) );
    return fault;
  }

  //
  // helpers
  //

  /**
   * Child elements of parent by local name (all of them when name is null); none when parent is null.
   */
  static List<Element> children( Element parent, String name )
  {
    List<Element> list = new ArrayList<>();
    for( Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling() )
      if( node.getNodeType() == Node.ELEMENT_NODE && ( name == null || name.equals( localName( node ) ) ) )
        list.add( (Element)node );

    return list;
  }

  static Element child( Element parent, String name )
  {
    List<Element> list = children( parent, name );
    return list.isEmpty() ? null : list.get( 0 );
  }

  static Element append( Document out, Element parent, String name )
  {
    return (Element)parent.appendChild( out.createElement( name ) );
  }

  static String localName( Node node )
  {
    return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
  }

  static String text( Element element )
  {
    return element == null ? "" : element.getTextContent().trim();
  }

  static String lower( String key )
  {
    return key.trim().toLowerCase();
  }

  static String newKey( String key, String prefix )
  {
    return key.trim().isEmpty() ? prefix + UUID.randomUUID() : key.trim();
  }

  static Entry lookup( Map<String, Entry> map, String key ) throws Fault
  {
    Entry entry = map.get( lower( key ) );
    if( entry == null )
      throw new Fault( 10210, "unknown key '" + key + "'" );

    return entry;
  }

  /**
   * Entries of map whose parent is the given key, in save order.
   */
  static List<Entry> nested( Map<String, Entry> map, String parent )
  {
    return map.values().stream().filter( entry -> parent.equals( entry.parent ) ).collect( Collectors.toList() );
  }

  /**
   * An error answered as a SOAP Fault with a dispositionReport of errno.
   */
  static final class Fault extends Exception
  {
    Fault( int errno, String message )
    {
      super( message );
      this.errno = errno;
    }

    final int errno;
  }

  /**
   * A stored entity: a copy of its element without nested entities, the publisher who owns it,
   * the key of the business (service) or service (binding) it belongs to, and its save order.
   */
  static final class Entry
  {
    Element element;
    String key;
    String owner;
    String parent;
    long sequence;
  }

  final HttpServer server;
  final DocumentBuilder builder;
  final Transformer transformer;
  final Document store;
  final Map<String, String> users = new HashMap<>();
  final Map<String, String> tokens = new HashMap<>();
  final Map<String, Entry> businesses = new LinkedHashMap<>();
  final Map<String, Entry> services = new LinkedHashMap<>();
  final Map<String, Entry> bindings = new LinkedHashMap<>();
  final Map<String, Entry> tModels = new LinkedHashMap<>();
  long sequence;
}
