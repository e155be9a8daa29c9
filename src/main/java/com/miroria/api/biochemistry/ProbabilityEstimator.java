package com.miroria.api.biochemistry;

import com.miroria.api.data.DataMap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class calculates, for each of a set of conditions, the multivariate normal density
 * of the base-10 logarithms of a list of biochemical contributions.
 */

class ProbabilityEstimator
{
/**
 * @param contributions the contributions under consideration, each consisting of a
 *      name, a double value and a quantity.
 * @param profile the profiles, looked up by contribution name
 * @param actives names checked for the entry that halves the values of all conditions but unaffected
 * @param conditions the conditions to be considered, or null for the default conditions
 */

double [] estimate( ArrayList<Contribution> 	contributions,
                    DataMap<ChemicalProfile> 	profile,
                    Collection<String>          actives,
                    Condition [] 				conditions ) throws Exception
{
    int 		i,j;
    ChemicalProfile cp;
    double      [] z;

    /* Without contributions every one of the four default conditions gets a density of 1.
     */

    if( contributions.size() == 0 )
        return( new double [] { 1.0, 1.0, 1.0, 1.0 } );

    /* Construct an array z[] to hold the base-10 logarithms of the values,
     * each limited to the range allowed by its profile.
     */

    z = new double [ contributions.size() ];

    for( i = 0; i < contributions.size(); i++ )
    {
        Contribution c = contributions.get(i);
        cp = profile.get(c.name);
        z[i] = Math.log10(c.value);

        double weightLimit = cp.getLimitScale() * Settings.getWeightFactor();

        if( z[i] < -weightLimit )
        {
            z[i] = -weightLimit;
        }
        else if( z[i] > weightLimit )
        {
            z[i] = weightLimit;
        }
    }

    /* If no array of conditions was passed in, we set up the default conditions array,
     * which considers all four possibilities: unaffected, tr21, tr18, tr13.
     */

    if( conditions == null )
        conditions = defaultConditions;

    boolean halve = actives.contains(strings[1]);

    /* Now loop through each member of the conditions array and evaluate
     * the multivariate normal distribution.
     */

    double [] x = new double [ conditions.length ];
    int l = 0;

    for( Condition condition : conditions )
    {
        double      [] v = new double [ z.length ];
        int k1 = 0;

        for( Contribution contribution : contributions )
        {
            ChemicalProfile profile_contrib = profile.get(contribution.name);

            if( profile_contrib == null )
                throw new IllegalArgumentException( strings[0] + contribution.name );

            double value = profile_contrib.evaluate( condition, contribution.quantity );

            // When halving is active, the means of all conditions except unaffected are halved.

            if( halve && !condition.equals(Condition.unaffected) )
                value = value / 2.;

            v[k1++] = value;
        }

        // Now we need to compute the covariance matrix to plug the
        // mean and covariance matrix into the multivariate normal distribution.
        //

        double [][] m = new double [ z.length ][ z.length ];

        for( i = 0; i < z.length; i++ )
        {
            ChemicalProfile pi = profile.get(contributions.get(i).name);

            for( j = i; j < z.length; j++ )
            {
                // For the diagonal components, the variance is taken to be the
                // square of the offset.

                if( i == j )
                    m[i][j] = Math.pow( pi.getOffset(condition), 2 );

                    // For the off-diagonal components, multiply the offset of each
                    // component by the rate obtained from RateTable.
                    //

                else
                {
                    ChemicalProfile pj = profile.get(contributions.get(j).name);
                    double prod = pi.getOffset(condition) * pj.getOffset(condition) *
                            RateTable.getRate( contributions.get(i).name, contributions.get(j).name, condition );

                    m[i][j] = prod;
                    m[j][i] = prod;
                }
            }
        }

        MultivariateNormal mv = new MultivariateNormal( v, m );
        x[l++] = mv.density(z);
    }

    return( x );
}

private static final String[] strings = {
        decode(""),
        decode("")
};

private static Condition[] defaultConditions = new Condition[] {
        Condition.unaffected,
        Condition.tr21,
        Condition.tr18,
        Condition.tr13
};

/**
 * Reverses the XOR encoding of the string constants of this class.
 */

private static String decode( String s )
{
    char [] array = s.toCharArray();

    for( int i = 0; i < array.length; i++ )
    {
        int key;

        switch( i % 5 )
        {
        case 0:
            key = 42; break;
        case 1:
            key = 92; break;
        case 2:
            key = 92; break;
        case 3:
            key = 64; break;
        default:
            key = 73; break;
        }

        array[i] = (char)(array[i] ^ key);
    }

    return( new String(array).intern() );
}

}
