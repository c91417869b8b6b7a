/*
 * Talks to a remote SOAP product service over HTTP POST and stores the results in the shared
 * session cart, reporting each outcome to a UI Handler. Requests are built from XML templates in
 * the app's assets by replacing kreq_ placeholders with barcodes, quantities, operation type and
 * the caller's transaction id. fetchProductInfo skips the call when the product's details are
 * already loaded. Otherwise it posts a getProductDetail request, walks the first product element's
 * coded properties into text fields and saves them on the cart product. updateCartProducts posts
 * an updateCartProducts request for a batch of products and only checks the success flag. Both
 * post code 1 on success, code 0 on a non-2xx status or a false success flag, and code 2 with a
 * description in obj on any exception.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static. productServiceUrl is shared state that each request rewrites from a
 * string resource before using it.
 */
public class ProductWebServices {
	private final static String logTag = ProductWebServices.class.getName();
	
	public static 	String serviceIndexUrl = "http://services.example/android/services/index.php";
	
	/**
	 * This default is overwritten from the kns_url_product_service resource at the start of each
	 * request, so it is only the value seen before the first call.
	 */
	private static 	String productServiceUrl 		= "http://services.example/keyshoppingmiddle/services/product";
	
	private static String productInfoTemplateAsset 	= "soap_info_product.xml";
	/**
	 * The header and footer templates are asset names without an extension, unlike the two XML
	 * model files.
	 */
	private static String updateCartStartAsset		= "update_cart_start";
	private static String updateCartEndAsset = "update_cart_end";
	private static String updateCartProductAsset = "update_cart_product_model.xml";
	
	/**
	 * Every product block in an update cart request is tagged with this single operation type.
	 */
	private static String operationTypeUpdate = "UPDATE";
	
	/**
	 * Creates a request to send to the remote server to get the product info associated to the passed bar code
	 * @param productBarCode The bar code of the product to retrieve info about
	 * @param dataPathConstraint The value placed in the transaction id field of the request
	 * @param context The context in which this method has been called
	 * @return The xml request ready to send to the remote server
	 * @throws IOException
	 */
	private static String buildProductInfoRequest(String productBarCode, String dataPathConstraint, Context context) throws IOException{
		AssetManager urlManager = context.getAssets();
		
		// The template is read in full on every call, with no caching between requests.
		InputStream streamProductInfoModel = urlManager.open(productInfoTemplateAsset);
		
		StringBuilder builderMaskProductInfo = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(streamProductInfoModel));
		String nextLine;
		// readLine drops line terminators, so the template's lines are joined with no newline
		// between them.
		while((nextLine = reader.readLine()) != null){
			builderMaskProductInfo.append(nextLine);
		}
		
		/**
		 * Create the request from the xml model requesting product informations
		 */
		String request = builderMaskProductInfo.toString().replaceAll("kreq_barcode", productBarCode).replaceAll("kreq_transactionId", dataPathConstraint);
		Log.d("InfoProduct", "request : " + request);
		return request;
	     		 

	}
	
	/**
	 * Build the update cart request concerning all the products in the parameters
	 * @param products The products represented by barcode and quantities
	 * @param dataPathConstraint The value placed in the transaction id field of the request
	 * @param context The context where this method is called
	 * @return The request ready to be send to the server
	 * @throws IOException
	 */
	private static String buildUpdateCartRequest(ArrayList<Product> products,String dataPathConstraint, Context context) throws IOException {
		/** prepare the mask modele to build send modifications to the server for the products in the current cart*/
		AssetManager urlManager = context.getAssets();
		// The request is assembled in order: header template, one filled product block per
		// product, then footer template.
		StringBuilder requestBuilder = new StringBuilder();
		// open and read the update cart master template file header
		InputStream streamCartSendStart =  urlManager.open(updateCartStartAsset);
		
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(streamCartSendStart));  
		String nextLine;
		while((nextLine = reader.readLine()) != null){
			builder.append(nextLine);
		}
		
		requestBuilder.append(builder.toString());
		
		// open and read the product model for the update cart template
		InputStream streamCartSendProduct =  urlManager.open(updateCartProductAsset);
		
		builder = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(streamCartSendProduct));  
		while((nextLine = reader.readLine()) != null){
			builder.append(nextLine);
		}
		
		// The product block template is read once and reused for every product, so asset reads
		// stay at three whatever the cart size.
		String productModelTemplate = builder.toString();
		
		// An empty product list yields a request with just the header and footer.
		for(Product currentProduct : products){
			// Each copy gets the operation type, that product's barcode and its quantity as
			// decimal text, so a quantity of 3 becomes "3".
			String ouf = productModelTemplate.replaceAll("kreq_operationType", operationTypeUpdate).replaceAll("kreq_barcode", currentProduct.getBarcode()).replaceAll("kreq_quantity", String.valueOf(currentProduct.getQuantity()));
			requestBuilder.append(ouf);
		}
		
		// open and read the update cart template file footer
		InputStream streamCartSendEnd =  urlManager.open(updateCartEndAsset);
		
		builder = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(streamCartSendEnd));  
		while((nextLine = reader.readLine()) != null){
			builder.append(nextLine);
		}
		requestBuilder.append(builder.toString());
		// The transaction id is substituted only after assembly, so its placeholder is filled
		// whether it appears in the header, a product block or the footer.
		String request = requestBuilder.toString().replaceAll("kreq_transactionId", dataPathConstraint);
		Log.d("UpdateCart", "request : " + request);
		return request;
	}
	
	/**
	 * retrieve the product info from the central server
	 * @param productBarCode The product bar code
	 * @param dataPathConstraint The value placed in the transaction id field of the request
	 * @param handler The handler to update the UI after the request
	 * @param context The context where this request has been called
	 */
	public static void fetchProductInfo(final String productBarCode, final String dataPathConstraint, final Handler handler, final Context context){
		
		// Once a product's details are marked loaded, later calls post code 1 straight away
		// without any network request, the same code as a fresh success.
		if(Session.getInstance().getCart().getProduct(productBarCode).isDetailsLoaded()) {
			// Product details already loaded, nothing else to do
			Message me = handler.obtainMessage();
			me.what = 1;
			me.sendToTarget();
			return;
		} else {
			try 
			{  
				/**the Http post object to querying the service*/
				DefaultHttpClient httpClient = HttpClientFactory.createClient();
				// The endpoint is resolved at call time from a string resource found by name in
				// the app's package, and it also forms the SOAPAction prefix below.
				productServiceUrl = context.getString(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "string", "kns_url_product_service"));
				HttpPost httpPost = new HttpPost(productServiceUrl);
				 
				/**Builds the soap queryin string*/
				String request = buildProductInfoRequest(productBarCode, dataPathConstraint, context);
				
				/**Sends the queryinf entity*/
				StringEntity entity = new StringEntity(request, "UTF-8");
				entity.setContentType("text/xml");
				httpPost.setEntity(entity);
				
				/**fill the header with generic infos*/
				httpPost.addHeader("Content-Type", "text/xml; charset=utf-8");
				httpPost.addHeader("Content-Lenght",String.valueOf(request.length()));
				// The SOAPAction header is the service URL followed by the operation name.
				httpPost.addHeader("SOAPAction",productServiceUrl + "/getProductDetail");
				httpPost.addHeader("Accept", "text/xml");
	            httpPost.addHeader("User-Agent", "Scan'Express Mobile");
	            
	            /**executes the request*/
				HttpResponse httpResponse = httpClient.execute(httpPost);

				
				// Integer division by 100 groups status codes by class: 200 or 204 give 2 and go
				// to parsing, while 404 gives 4 and 500 gives 5, both posting code 0.
				if(httpResponse.getStatusLine().getStatusCode()/100 != 2){
					if(handler != null)
					{
						Message me = handler.obtainMessage();
						me.what = 0;
						me.sendToTarget();			
					}

				}
				else  /**SUCCESS PART*/
				{
					/**parse the response document*/
					DocumentBuilder builder =DocumentBuilderFactory.newInstance().newDocumentBuilder();
					Document document;
					
					// The DOM parser reads the whole response stream before the entity is consumed
					// on the next line.
					document = builder.parse(httpResponse.getEntity().getContent());

					httpResponse.getEntity().consumeContent();
					
					/**check success node value to see if everytinhgs gone OK*/
					NodeList successValue = document.getElementsByTagName("success");
					// Only the first success element's text is checked. The value true leads to
					// property extraction and false posts code 0.
					if(successValue.item(0).getFirstChild().getNodeValue().equals("true")){
						NodeList nodeList = document.getElementsByTagName("product");
						// Retreive information

						String ingredient = "";
						String recipesAndTips = "";
						String additionalInfo = "";
						String nutritionalInfo = "";
						String nutritionalElements = "";
						String otherInfo = "";
						String sigmaCode = "";
						String moreInfos = "";
						String internetLink = "";
						

						// Only the first product element in the response is read; any others are
						// ignored.
						Node nodeProduct = nodeList.item(0);
						NodeList childList = nodeProduct.getChildNodes();
						for(int i = 0; i < childList.getLength(); i++)
						{
							Node fi = childList.item(i);
							NodeList fils;
							// Only child elements named properties that have content are walked.
							// Each of their children is one property carrying a code and a value.
							if((fi.getFirstChild()!=null && fi.getNodeName().equals("properties")))
							{
								fils = fi.getChildNodes();
								for(int j = 0; j < fils.getLength(); j++)
								{
									Node op = fils.item(j);	
									if(op.getFirstChild()!=null )
									{
										NodeList opFils = op.getChildNodes();
										String valu = "";
										String code = "";
										// Within a property, the last value child and the last
										// code child that have text win.
										for(int h = 0; h < opFils.getLength(); h++)
										{
											Node op2 = opFils.item(h);
											if(op2.getFirstChild() !=null)
											{
												if(op2.getNodeName().equals("value"))
													valu = op2.getFirstChild().getNodeValue();
												else if(op2.getNodeName().equals("code"))
													code = op2.getFirstChild().getNodeValue();
											}
										}

										// The code is parsed as an integer. If a property has no
										// code child, code stays empty, parseInt throws, and the
										// outer catch posts code 2. Codes not listed below are
										// ignored.
										switch(Integer.parseInt(code)){
										// The value fills both slots of the kns_url_product_image
										// format string: its last character first, then the whole
										// value. For value 12345 the arguments are "5" and
										// "12345". An empty value makes substring throw, which
										// goes to the catch.
										case 1001 : sigmaCode = String.format(context.getString(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "string", "kns_url_product_image")),valu.substring(valu.length()-1),valu); 
											break;
										// Codes 1007 and 1008 both append to the ingredient text,
										// one line each. For example, values "sugar" and "salt"
										// give "sugar\nsalt\n".
										case 1007 : if(valu.length() > 0){ingredient += valu + "\n";}
											break;
										case 1008 : if(valu.length() > 0){ingredient += valu + "\n";}
											break;
										case 1009 : if(valu.length() > 0){recipesAndTips += valu + "\n";}
											break;
										case 1010 :	if(valu.length() > 0){recipesAndTips +=valu + "\n";}
											break;
										// Codes 1011 and 1019 assign instead of appending, so only
										// the last such property is kept.
										case 1011 : if(valu.length() > 0){moreInfos=valu + "\n";}
											break;
										case 1012 : 
											// The link is stored even when the value is empty, so
											// an empty 1012 property clears any earlier link.
											internetLink = valu;
											break;
										// The image URL is written to the cart product right away
										// during parsing, unlike the other fields, which are saved
										// after the loop.
										case 1013 : if(valu.length() > 0){Session.getInstance().getCart().getProduct(productBarCode).setImageUrl(valu);}
											break;
										case 1014 : if(valu.length() > 0){additionalInfo += valu + "\n";}
											break;
										case 1019 : if(valu.length() > 0){otherInfo = valu + "\n";}
											break;
										// Nutrition lines are labelled and unit-suffixed in the
										// order they arrive. For example, code 1021 with value 250
										// appends "Energie : 250 kJ \n".
										case 1021 :	if(valu.length() > 0){nutritionalInfo +="Energie : "+valu + " kJ \n";} // Energie
											break;
										case 1022 :	if(valu.length() > 0){nutritionalInfo +="Energie : "+valu + " kcal \n";} // Energie
											break;
										case 1023 :	if(valu.length() > 0){nutritionalInfo +="Protéines : "+valu + " g \n";} // Protéines
											break;
										case 1024 :	if(valu.length() > 0){nutritionalInfo += "Glucides : "+valu +" g \n";} // Glucides
											break;
										case 1025 : if(valu.length() > 0){nutritionalInfo +="Glucides dont sucres : "+valu + " g \n";} // Glucides dont sucres
											break;
										case 1026 :	if(valu.length() > 0){nutritionalInfo +="Glucides dont amidon : "+valu + " g \n";} // Glucides dont amidon
											break;
										case 1027 : if(valu.length() > 0){nutritionalInfo +="Glucides dont polyol : "+valu + " g \n";} // Glucides dont polyol
											break;
										case 1028 :	if(valu.length() > 0){nutritionalInfo +="Lipides : "+valu + " g \n";} // Lipides
											break;
										case 1029 :	if(valu.length() > 0){nutritionalInfo +="Lipides dont acides gras saturés : "+valu + " g \n";} // Lipides dont acides gras saturés
											break;
										case 1030 : if(valu.length() > 0){nutritionalInfo += "Lipides dont acides gras monoinsaturés : "+valu+ " g \n";} // Lipides dont acides gras monoinsaturés 
											break;
										case 1031 : if(valu.length() > 0){nutritionalInfo +="Lipides dont acides gras polyinsaturés : "+valu + " g \n";} // Lipides dont acides gras polyinsaturés
											break;
										case 1032 :	if(valu.length() > 0){nutritionalInfo +="Lipides dont omega 3 : "+valu + " g \n";} // Lipides dont omega 3
											break;
										case 1033 :	if(valu.length() > 0){nutritionalInfo +="Lipides dont omega 6 : "+valu + " g \n";} // Lipides dont omega 6
											break;
										case 1034 : if(valu.length() > 0){nutritionalInfo += "Lipides dont cholestérol : "+valu + " g \n";} // Lipides dont cholestérol
											break;
										case 1035 :	if(valu.length() > 0){nutritionalInfo +="Lipides dont acides gras trans : "+valu + " g \n";} // Lipides dont acides gras trans
											break;
										case 1036 :	if(valu.length() > 0){nutritionalInfo +="Fibres : "+valu + " g \n";} // Fibres
											break;
										case 1037 :	if(valu.length() > 0){nutritionalInfo +="Sodium : "+valu + " g \n";} // Sodium
											break;
										case 1038 :	if(valu.length() > 0){nutritionalInfo +="Equivalent en sel : "+valu + " g \n";} // Equivalent en sel
											break;
										case 1039 :	if(valu.length() > 0){nutritionalInfo +="Alcool : "+valu + " g \n";} // Alcool
											break;
										// Codes from 1040 onward go to the separate
										// nutritionalElements text, using the same label, value
										// and unit format.
										case 1040 :	if(valu.length() > 0){nutritionalElements +="Vitamines A : "+valu + "µg \n";} // Vitamines A
											break;
										case 1041 :	if(valu.length() > 0){nutritionalElements +="Vitamines C : "+valu + " mg \n";} // Vitamines C
											break;
										case 1042 : if(valu.length() > 0){nutritionalElements += "Vitamines D : "+valu + " µg \n";}// Vitamines D 
											break;
										case 1043 :	if(valu.length() > 0){nutritionalElements +="Vitamines E : "+valu + " mg \n";} // Vitamines E
											break;
										case 1044 :	if(valu.length() > 0){nutritionalElements +="Vitamines B1 : "+valu + " mg \n";} // Vitamines B1
											break;
										case 1045 :	if(valu.length() > 0){nutritionalElements +="Vitamines B2 : "+valu + " mg \n";} // Vitamines B2
											break;
										case 1046 :	if(valu.length() > 0){nutritionalElements +="Vitamines B3 : "+valu + " mg \n";} // Vitamines B3 
											break;
										case 1047 :	if(valu.length() > 0){nutritionalElements +="Vitamines B5 : "+valu + " mg \n";} // Vitamines B5
											break;
										case 1048 :	if(valu.length() > 0){nutritionalElements +="Vitamines B6 : "+valu + " mg \n";} // Vitamines B6
											break;
										case 1049 :	if(valu.length() > 0){nutritionalElements +="Vitamines B8 : "+valu + " µg \n";} // Vitamines B8
											break;
										// Codes 1049 and 1050 share the label Vitamines B8 but
										// differ in unit, so both lines can appear.
										case 1050 :	if(valu.length() > 0){nutritionalElements +="Vitamines B8 : "+valu + " mg \n";} // Vitamines B8
											break;
										case 1051 :	if(valu.length() > 0){nutritionalElements +="Vitamines B9 : "+valu + " µg \n";} // VitamineB9 
											break;
										case 1052 :	if(valu.length() > 0){nutritionalElements +="Vitamines B12 : "+valu + " µg \n";} // VitamineB12
											break;
										case 1053 :	if(valu.length() > 0){nutritionalElements +="Calcium : "+valu + " mg \n";} // Calcium
											break;
										// Some labels appear twice with different units: Calcium
										// (1053 and 1054) and Magnésium (1057 and 1058).
										case 1054 :	if(valu.length() > 0){nutritionalElements +="Calcium : "+valu + " mg/l \n";} // Calcium
											break;
										case 1055 :	if(valu.length() > 0){nutritionalElements +="Phosphore : "+valu + " mg \n";} // Phosphore
											break;
										case 1056 :	if(valu.length() > 0){nutritionalElements +="Fer : "+valu + " mg \n";} // Fer
											break;
										case 1057 :	if(valu.length() > 0){nutritionalElements +="Magnésium : "+valu + " mg \n";} // Magnésium
											break;
										case 1058 :	if(valu.length() > 0){nutritionalElements +="Magnésium : "+valu + " mg/l \n";} // Magnésium
											break;
										case 1059 :	if(valu.length() > 0){nutritionalElements += "Zinc : "+valu + " mg \n";} // Zinc
											break;
										case 1060 : if(valu.length() > 0){nutritionalElements += "lode : "+valu + " µg \n";}// lode
											break;
										case 1061 :	if(valu.length() > 0){nutritionalElements +=  "Bicarbonates : "+valu + " mg/l \n";} // Bicarbonates
											break;
										case 1062 :	if(valu.length() > 0){nutritionalElements += "Chlorures : "+valu + " mg/l \n";} // Chlorures
											break;
										case 1063 :	if(valu.length() > 0){nutritionalElements +="Fluor : "+valu + " mg/l \n";} // Fluor
											break;
										case 1064 :	if(valu.length() > 0){nutritionalElements +="Fluorure : "+valu + " mg \n";} // Fluorure
											break;
										case 1065 :	if(valu.length() > 0){nutritionalElements +=  "Nitrates : "+valu + " mg/l \n";} // Nitrates
											break;
										// pH is the only entry written without a unit.
										case 1066 :	if(valu.length() > 0){nutritionalElements += "pH : "+valu + " \n";} // pH
											break;
										case 1067 :	if(valu.length() > 0){nutritionalElements += "Potassium : "+valu + " mg/l \n";} // Potassium
											break;
										case 1068 :	if(valu.length() > 0){nutritionalElements += "Résidus secs à 180°C : "+valu + " mg/l \n";}// Résidus secs à 180°C
											break;
										case 1069 :	if(valu.length() > 0){nutritionalElements += "Sodium : "+valu + " mg/l \n";} // Sodium
											break;
										case 1070 :	if(valu.length() > 0){nutritionalElements +="Sulfates : "+valu + " mg/l \n";} // Sulfates
											break;
										}	
									}
								}
							}
						}
						// Mark details as loaded
						Session.getInstance().getCart().getProduct(productBarCode).markDetailsLoaded(true);
						

						// Save information in product
						Session.getInstance().getCart().getProduct(productBarCode).setIngredients(ingredient);
						// These setters run after the details are marked loaded, and each reads
						// the product afresh from the session cart by barcode.
						Session.getInstance().getCart().getProduct(productBarCode).setAdditionalInfo(additionalInfo);
						Session.getInstance().getCart().getProduct(productBarCode).setRecipesAndTips(recipesAndTips);
						Session.getInstance().getCart().getProduct(productBarCode).setEnvironmentalInfo(otherInfo);
						Session.getInstance().getCart().getProduct(productBarCode).setNutritionalInfo(nutritionalInfo);
						Session.getInstance().getCart().getProduct(productBarCode).setNutritionalElements(nutritionalElements);
						Session.getInstance().getCart().getProduct(productBarCode).setInternetLink(internetLink);
						Session.getInstance().getCart().getProduct(productBarCode).setSigmaCode(sigmaCode);
						Session.getInstance().getCart().getProduct(productBarCode).setMoreInfos(moreInfos);
						
						// Code 1 is posted only after every extracted field has been stored on the
						// cart product.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
					}
					else if(successValue.item(0).getFirstChild().getNodeValue().equals("false"))
					{
						Message msg = handler.obtainMessage();
						msg.what = 0 ;
						msg.sendToTarget();
					}
				}
			}   
			catch (Exception exception)  {  

				// Any exception from the request, the template assets, XML parsing, a missing node
				// or number parsing lands here and posts code 2, with the exception text in obj.
				Log.e("ProductsWebServices", "Exception lev\ufffde : " + exception.toString());
				if(handler!=null){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = "EXCEPTION_SERVICE " + exception.toString();
					exception.printStackTrace();
					Log.e("ProductsWebServices", "Exception lev\ufffde : " + exception.toString());
					msg.sendToTarget();
				}else{
					// With no handler to notify, the failure is only logged.
					Log.e("ProductsWebServices", "Connection error", exception);
				}
			}  
		}
	}
	
	
	/**
	 * Update the cart on the central server
	 * @param productscartFile the products to update in the cart
	 * @param dataPathConstraint the value placed in the transaction id field of the request
	 * @param handler the handler used to update the UI
	 * @param context the context where this request has been called
	 */
	@SuppressWarnings("deprecation")
	public static void updateCartProducts(final ArrayList<Product> productscartFile,final String dataPathConstraint, final Handler handler, final Context context){
		// Unlike fetchProductInfo, this always sends a request. It does not check loaded state and
		// writes nothing back to the cart.
		try 
		{  

			/**the Http post object to query the service update resource*/
			DefaultHttpClient httpClient = HttpClientFactory.createClient();
			// Rewrites the shared static endpoint from the same string resource as
			// fetchProductInfo, so both operations use the same service URL.
			productServiceUrl = context.getString(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "string", "kns_url_product_service"));
			HttpPost httpPost = new HttpPost(productServiceUrl);
			 
			/**Builds the soap queryin string*/
			String soapRequest =  buildUpdateCartRequest(productscartFile, dataPathConstraint, context);
			
			/**Sends the queryinf entity*/
			StringEntity entity = new StringEntity(soapRequest, "UTF-8");
			entity.setContentType("text/xml");
			httpPost.setEntity(entity);
			
			/**fill the header with generic infos*/
			httpPost.addHeader("Content-Type", "text/xml; charset=utf-8");
			httpPost.addHeader("Content-Lenght",String.valueOf(soapRequest.length()));
			// Same endpoint as the product info request, with a different SOAPAction operation
			// name.
			httpPost.addHeader("SOAPAction",productServiceUrl + "/updateCartProducts");
			httpPost.addHeader("Accept", " text/xml");
            httpPost.addHeader("User-Agent", "Scan'Express Mobile");
            
            /**executes the request*/
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// Handle errors
			if(httpResponse.getStatusLine().getStatusCode()/100 != 2){
				if(handler != null)
				{
					Message me = handler.obtainMessage();
					me.what = 0;
					me.sendToTarget();			
				}

			}
			else  /**SUCCESS PART*/
			{
				/**parse the response document*/
				DocumentBuilder builder =DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document document;

				document = builder.parse(httpResponse.getEntity().getContent());

				httpResponse.getEntity().consumeContent();
				
				/**check success node value to see if everytinhgs gone OK*/
				NodeList successValue = document.getElementsByTagName("success");

				// Only the exact text true counts as success; any other value of the first success
				// element posts code 0.
				if(successValue.item(0).getFirstChild().getNodeValue().equals("true")){
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.sendToTarget();
				}

				else
				{
					Message msg = handler.obtainMessage();
					msg.what = 0 ;
					msg.sendToTarget();
				}

			}
			
			
		}   

		catch (Exception exception)  {  

			// Every failure in this method, from building the request to reading the response,
			// posts code 2 with the exception text in obj when a handler is present.
			Log.e("UsersWebServices", "Exception lev\ufffde : " + exception.toString());
			if(handler!=null){
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = "EXCEPTION_SERVICE " + exception.toString();
				exception.printStackTrace();
				Log.e("UsersWebServices", "Exception lev\ufffde : " + exception.toString());
				msg.sendToTarget();
			}else{
				Log.e("UsersWebServices", "Connection error", exception);
			}
		}  

	}
}
